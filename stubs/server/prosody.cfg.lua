-- Prosody config for the backend stand-in's XMPP server (a replacement for the app's server,
-- which can't be had). Loopback only, for local runs and tests; clients must start TLS before they
-- log in, with the self-signed certificate for localhost that XmppServer writes to certs/ at start.
--
-- com.jalridor.wfp.server.XmppServer starts `prosody -F --config <this file>` and runs
-- `prosodyctl --config <this file> register ...` with two environment variables:
--   WFP_PROSODY_DIR  absolute directory for data, log, pid and certs/ (target/prosody/<port>)
--   WFP_XMPP_PORT    the client port (a free port chosen at start)
-- By hand:  WFP_PROSODY_DIR=$PWD/target/prosody/5222 WFP_XMPP_PORT=5222 \
--           prosody -F --config stubs/server/prosody.cfg.lua

local dir = ENV_WFP_PROSODY_DIR or "target/prosody/default"

run_as_root = true
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_WFP_XMPP_PORT) or 5222 }
c2s_direct_tls_ports = {}
legacy_ssl_ports = {}
s2s_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline" }
modules_disabled = { "s2s", "s2s_auth_certs", "s2s_bidi" }

authentication = "internal_plain"
storage = "internal"
allow_registration = false
c2s_require_encryption = true
s2s_require_encryption = false
allow_unencrypted_plain_auth = false

VirtualHost "localhost"
