package core;

/** The services' name for the SDK logger. */
public abstract class Logger extends app.garrevel.Logger2 {
}
