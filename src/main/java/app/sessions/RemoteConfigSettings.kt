package app.sessions

/** Session settings from the remote config, held in [settingsCache]. */
class RemoteConfigSettings(val settingsCache: SettingsCacheStore)
