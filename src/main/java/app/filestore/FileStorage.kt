package app.filestore

import androidx.datastore.core.Storage
import androidx.datastore.core.okio.OkioStorage
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import java.io.File
import okio.FileSystem
import okio.Path.Companion.toOkioPath

/** Reads and writes preferences in the file that [producer] gives. */
class FileStorage(fileSystem: FileSystem, producer: () -> Any?) : Storage<Preferences> by OkioStorage(
    fileSystem = fileSystem,
    serializer = PreferencesSerializer,
    producePath = { (producer() as File).toOkioPath() },
)
