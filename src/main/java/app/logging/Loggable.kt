package app.logging

/** A receiver of the SDK's log lines: its class names the lines. */
interface Loggable
