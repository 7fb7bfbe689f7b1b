// Stand-in for the older Firebase KTX entry object (firebase-common-ktx, not served).
package com.google.firebase.ktx

object Firebase
