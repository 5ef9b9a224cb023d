-- Stand-in for Google Talk (talk.google.com:5222, domain gmail.com): Debian's prosody on 127.0.0.1:5222,
-- without TLS, with plain authentication over the open stream, its data under $PROSODY_DATA (target/prosody)
-- and its plugins under $PROSODY_STUBS (stubs/prosody),
-- and mod_auth_gmail_plain, which accepts logins given as name@gmail.com as the app sends them.
-- Started by com.ralbetor.stubs.StubServers: prosody --config stubs/prosody/prosody.cfg.lua -F
run_as_root = true
data_path = ENV_PROSODY_DATA
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
plugin_paths = { ENV_PROSODY_STUBS .. "/plugins" }
certificates = ENV_PROSODY_DATA
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "gmail_plain"
log = { info = "*console" }

VirtualHost "gmail.com"
