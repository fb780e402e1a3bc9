// Stand-in for the WorkManager start-stop token: a run of one piece of work, compared by identity.
package app.tokens

class WorkToken
