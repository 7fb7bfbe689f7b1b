package com.galtenor.kxqp.annotation

/**
 * 标注此注解的字段，在反序列化时会跳过!!!
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipDeserialize
