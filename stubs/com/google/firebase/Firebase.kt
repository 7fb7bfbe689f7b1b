// Stand-in for the Firebase Kotlin entry object (com.google.firebase:firebase-common, not served):
// the receiver of the per-product extension properties such as Firebase.remoteConfig.
package com.google.firebase

object Firebase
