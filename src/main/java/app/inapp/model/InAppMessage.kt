package app.inapp.model

/** An in-app as configured: its id and the variants of its form. */
class InAppMessage(val id: String, val form: Form) {
    class Form(val variants: List<InAppType>)
}
