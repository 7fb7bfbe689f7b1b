package com.galtenor.kxqp.ui

import com.tellatia.l6v.ahi33xca.cdp45zj40leka

/**
 * 首页控制器
 */
class AB_MainActivityBJ1 : cdp45zj40leka()
