// Stand-in for Firebase (its ktx artifacts are not served): the object the analytics and dynamic
// links extension properties hang on.
package com.google.firebase.ktx

object Firebase
