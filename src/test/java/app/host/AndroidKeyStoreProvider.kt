/*
 * Registers a security provider named AndroidKeyStore so that app code asking for that keystore,
 * and for AES keys made from a KeyGenParameterSpec, runs on the JVM. The AES generator makes a
 * software key through SunJCE at the spec's size and saves it under the spec's alias in a map held
 * by the companion; Store reads, lists and deletes entries in that same map. Keys therefore
 * outlive keystore instances and app launches for the whole JVM run, and nothing is written to
 * disk.
 */
package app.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's AndroidKeyStore, which Robolectric lacks: secret keys made by its AES key generator are
 * kept in memory under their alias, as the keystore would keep them in hardware.
 */
class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory AndroidKeyStore of the host") {
    /**
     * Each service name maps to a class name that the security framework instantiates by
     * reflection, so Store and AesKeyGenerator need public no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    companion object {
        /**
         * A concurrent map, because generator and keystore instances may be used from different
         * threads while sharing these entries.
         */
        private val keys: MutableMap<String, Key> = java.util.concurrent.ConcurrentHashMap()

        fun install() {
            // Adding only when absent keeps a single registration however many launches call this.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation time is kept, so a stored alias reports the moment of the call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        /**
         * Only Key objects can be stored; encoded key bytes and certificate entries are refused
         * with UnsupportedOperationException.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Load and store do nothing, so KeyStore.load(null) succeeds and the entries exist only in
         * memory.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) {}
        /**
         * The cast throws ClassCastException for any other parameter spec, so only init with a
         * KeyGenParameterSpec prepares generation.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}

        override fun engineGenerateKey(): SecretKey {
            // Initialising by key size or by random source alone leaves spec null, and generation
            // fails here with IllegalStateException.
            val spec = spec ?: error("the AndroidKeyStore generates keys for a KeyGenParameterSpec")
            // Only keySize and keystoreAlias of the spec are used; for example a keySize of 256
            // gives a 256-bit AES key from the JDK's SunJCE provider.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(spec.keySize) }.generateKey()
            // Saving under the alias lets a later KeyStore.getKey with that alias return this same
            // key object.
            keys[spec.keystoreAlias] = key
            return key
        }
    }
}
