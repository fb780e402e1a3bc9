// Stand-in for the messaging library's incoming message: its data map.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
