package app.push.impl

/** The push provider as the SDK initialiser sees it. */
typealias PushServiceHandlerImpl = app.pushbase.ServiceHandler
