-- Auth provider of the Google Talk stand-in: plain passwords in the "accounts" store, like prosody's
-- internal_plain, but a login given as name@gmail.com (as the app sends it) is taken as name.
local usermanager = require "core.usermanager";
local new_sasl = require "util.sasl".new;
local nodeprep = require "util.encodings".stringprep.nodeprep;
local saslprep = require "util.encodings".stringprep.saslprep;

local host = module.host;
local accounts = module:open_store("accounts");

local function node(username)
	return nodeprep((username:gsub("@" .. host:gsub("%.", "%%.") .. "$", "")));
end

local provider = {};

function provider.test_password(username, password)
	local account = accounts:get(node(username)) or {};
	return account.password ~= nil and account.password == saslprep(password) or nil;
end

function provider.get_password(username)
	return (accounts:get(node(username)) or {}).password;
end

function provider.set_password(username, password)
	return accounts:set(node(username), { password = saslprep(password) });
end

function provider.user_exists(username)
	return accounts:get(node(username)) ~= nil;
end

function provider.users()
	return accounts:users();
end

function provider.create_user(username, password)
	return accounts:set(node(username), { password = saslprep(password) });
end

function provider.delete_user(username)
	return accounts:set(node(username), nil);
end

function provider.get_sasl_handler()
	return new_sasl(host, {
		nodeprep = node;
		plain = function(_, username, realm)
			local password = usermanager.get_password(username, realm);
			if not password then
				return "", nil;
			end
			return password, true;
		end;
	});
end

module:provides("auth", provider);
