package app.inapp.model

/** The content of an in-app could not be fetched. */
class InAppContentFetchingException(message: String?) : Exception(message)
