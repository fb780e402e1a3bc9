package app.io

import okio.FileSystem
import okio.ForwardingFileSystem

/** The file system of the device. */
object DefaultFileSystem : ForwardingFileSystem(FileSystem.SYSTEM)
