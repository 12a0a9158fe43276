/*
 * Presents several X509KeyManagers as one. The alias lists from every delegate are concatenated,
 * while choosing an alias and looking up a chain or key return the first non-null answer in list
 * order. List order therefore sets priority: an alias present in two delegates resolves to the
 * earlier one.
 */
package resto.security.ssl;

import com.google.common.collect.ImmutableList;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;

/**
 * Key manager over several key managers: aliases are collected from all of them, and a choice or
 * lookup is answered by the first key manager that has an answer.
 */
public class CompositeX509KeyManager implements X509KeyManager {

	private final List<X509KeyManager> keyManagers;

	public CompositeX509KeyManager(@NotNull List<X509KeyManager> keyManagers) {
		// Guava's copyOf rejects null elements, and later changes to the caller's list do not
		// reach this manager.
		this.keyManagers = ImmutableList.copyOf(keyManagers);
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		// Delegates are asked in order and duplicates are kept; e.g. {"a"} and null give {"a"}.
		List<String> aliases = new ArrayList<>();
		for (X509KeyManager keyManager : keyManagers) {
			String[] managerAliases = keyManager.getClientAliases(keyType, issuers);
			if (managerAliases != null) {
				Collections.addAll(aliases, managerAliases);
			}
		}
		// When no delegate has an alias the result is null rather than an empty array, as
		// X509KeyManager callers expect when nothing matches.
		return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// The first delegate that picks an alias wins, so later ones are not consulted.
		for (X509KeyManager keyManager : keyManagers) {
			String alias = keyManager.chooseClientAlias(keyType, issuers, socket);
			if (alias != null) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		List<String> aliases = new ArrayList<>();
		for (X509KeyManager keyManager : keyManagers) {
			String[] managerAliases = keyManager.getServerAliases(keyType, issuers);
			if (managerAliases != null) {
				Collections.addAll(aliases, managerAliases);
			}
		}
		return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		for (X509KeyManager keyManager : keyManagers) {
			String alias = keyManager.chooseServerAlias(keyType, issuers, socket);
			if (alias != null) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		// The alias is not tied to the delegate that reported it, so a name repeated across
		// delegates resolves to the earlier delegate's chain.
		for (X509KeyManager keyManager : keyManagers) {
			X509Certificate[] chain = keyManager.getCertificateChain(alias);
			if (chain != null) {
				return chain;
			}
		}
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		for (X509KeyManager keyManager : keyManagers) {
			PrivateKey privateKey = keyManager.getPrivateKey(alias);
			if (privateKey != null) {
				return privateKey;
			}
		}
		return null;
	}
}
