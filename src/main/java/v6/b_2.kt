package v6

/** A receiver of the SDK's log lines: its class names the lines. */
interface b_2
