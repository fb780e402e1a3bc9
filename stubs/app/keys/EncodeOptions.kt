// Stand-in for Glide's encoding options.
package app.keys

class EncodeOptions
