/*
 * Builds the app's OkHttp clients and its lazily created Retrofit API service, and offers helpers
 * for TLS trust, metadata URLs and NTP time. installTrustManager combines an extra
 * X509TrustManager from sslTrustManager with the platform default. createClient calls it before
 * any other setup. queryNtpTime sends one UDP request and estimates server time. It uses
 * writeInt32, readInt32 and readTimestamp for the big-endian seconds-and-fraction timestamps.
 */
package app.network

import app.network.ApiInterceptor
import app.logging.DebugLog
import app.util.AppUtils
import interceptor.RequestInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import watch.kino.App
import watch.kino.api.ExtraInterface2
import watch.kino.utility.ServerUrls
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object NetworkHelper {

    /**
     * Volatile, so a value set on one thread is seen by builders on others; while it is null,
     * installTrustManager leaves builders untouched.
     */
    @Volatile
    @JvmField
    var sslTrustManager: X509TrustManager? = null

    private var apiService: ExtraInterface2? = null

    /**
     * Any failure while building the TLS context is logged, and the builder keeps its default
     * socket factory.
     */
    @JvmStatic
    fun installTrustManager(builder: OkHttpClient.Builder) {
        if (sslTrustManager == null) return
        try {
            val systemTm = getTrustManager(null)
            val chinTrustManager = sslTrustManager
            // CompositeTrustManager receives the system manager first and the extra one second.
            val combined: X509TrustManager = if (chinTrustManager != null) CompositeTrustManager(systemTm, chinTrustManager) else systemTm
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(combined), SecureRandom())
            builder.sslSocketFactory(sslContext.socketFactory, combined)
        } catch (e: Exception) {
            DebugLog.logEvent()
        }
    }

    /**
     * Created on first call and reused afterwards. OkHttp runs application interceptors in the
     * order added, so the timing, request, mirror, fake-error, API and user-agent interceptors
     * wrap each call in that order. Trust is installed through ClockSync.installTrustManager here.
     */
    fun getApiService(): ExtraInterface2 {
        if (apiService == null) {
            val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            builder.connectTimeout(20, TimeUnit.SECONDS)
            builder.readTimeout(15, TimeUnit.SECONDS)
            builder.writeTimeout(30L, TimeUnit.SECONDS)
            builder.addInterceptor(ApiTimingInterceptor())
            builder.addInterceptor(RequestInterceptor())
            builder.addInterceptor(MirrorInterceptor())
            builder.addInterceptor(FakeErrorInterceptor())
            builder.addInterceptor(ApiInterceptor())
            builder.addInterceptor(UserAgentInterceptor(AppUtils.buildUserAgent(App.context)))
            ClockSync.installTrustManager(builder)
            // The built client is copied into a new builder, so the DnsResolver.DEFAULT resolver
            // applies on top of every earlier setting.
            val dnsBuilder = builder.build().newBuilder()
            dnsBuilder.dns(DnsResolver.DEFAULT)
            val client: OkHttpClient = dnsBuilder.build()
            // Lenient parsing accepts malformed JSON that strict Gson would reject.
            val gson: Gson = GsonBuilder().setLenient().create()
            val factory1 = Retrofit.Builder()
            factory1.baseUrl(ServerUrls.baseUrl())
            val converterFactory = GsonConverterFactory.create(gson)
            factory1.addConverterFactory(converterFactory)
            val callAdapterFactory = RxJava2CallAdapterFactory.create()
            factory1.callAdapterFactories().add(callAdapterFactory)

            factory1.client(client)

            apiService = factory1.build().create(ExtraInterface2::class.java)
        }
        return apiService!!
    }

    @JvmStatic
    fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        installTrustManager(builder)
        builder.addInterceptor(MirrorInterceptor())
        builder.readTimeout(8, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.callTimeout(15L, TimeUnit.SECONDS)
        return builder.build()
    }

    /** Asks an NTP server for the current time; returns -1 when that fails. */
    @JvmStatic
    fun queryNtpTime(server: String): Long {
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            // Receive waits at most 5000 ms; a timeout lands in the catch and yields -1.
            socket.soTimeout = 5000
            val address = InetAddress.getByName(server)
            val buffer = ByteArray(48)

            buffer[0] = 0x1B.toByte()

            val clientSendTime = System.currentTimeMillis()
            // The clock is written as NTP seconds and fraction: 2208988800 shifts from the Unix
            // epoch to the NTP epoch, and the fraction scales milliseconds to units of 1/2^32 s,
            // so 250 ms gives 1073741824.
            val clientSendSecs =
                clientSendTime / 1000 + 2208988800L
            val clientSendFrac = (clientSendTime % 1000 * 4294967296L) / 1000
            writeInt32(buffer, 40, clientSendSecs)
            writeInt32(buffer, 44, clientSendFrac)

            val sendPacket = DatagramPacket(buffer, buffer.size, address, 123)
            socket.send(sendPacket)

            // The same buffer is reused for the reply, overwriting the request.
            val receivePacket = DatagramPacket(buffer, buffer.size)
            socket.receive(receivePacket)
            val responseTime = System.currentTimeMillis()

            // The originate field echoes the transmit time sent at offset 40, so it is read back
            // from the reply.
            val originateTime = readTimestamp(24, buffer)
            val serverReceiveTime = readTimestamp(32, buffer)
            val serverTransmitTime = readTimestamp(40, buffer)

            // Example: sent 1000, server received 1600, server sent 1610, reply at 1020. Delay is
            // (20 - 10) = 10, offset is (600 + 590) / 2 = 595, and the result is 1615. A negative
            // delay is rejected and falls through to -1.
            val channelDelay = (responseTime - clientSendTime) - (serverTransmitTime - serverReceiveTime)

            if (channelDelay >= 0) {
                val clockAdjustment = ((serverReceiveTime - originateTime) + (serverTransmitTime - responseTime)) / 2
                return responseTime + clockAdjustment
            }
        } catch (ignored: Exception) {
        } finally {
            socket?.close()
        }
        return -1
    }

    /**
     * Big-endian unsigned read: masking with 0xFF stops sign extension, so bytes 80 00 00 00 give
     * 2147483648 rather than a negative number.
     */
    fun readInt32(buffer: ByteArray, offset: Int): Long {
        return ((buffer[offset].toLong() and 0xFF) shl 24) or
                ((buffer[offset + 1].toLong() and 0xFF) shl 16) or
                ((buffer[offset + 2].toLong() and 0xFF) shl 8) or
                (buffer[offset + 3].toLong() and 0xFF)
    }

    fun readTimestamp(offset: Int, buffer: ByteArray): Long {
        val seconds = readInt32(buffer, offset)
        val fraction = readInt32(buffer, offset + 4)
        // An all-zero field returns 0 instead of a time before 1970.
        if (seconds == 0L && fraction == 0L) {
            return 0
        }
        // Example: seconds 2208988801 and fraction 2147483648 give 1000 + 500 = 1500 ms.
        return (seconds - 2208988800L) * 1000 + (fraction * 1000) / 4294967296L
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun getTrustManager(store: KeyStore?): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(store)
        for (manager in factory.trustManagers) {
            if (manager is X509TrustManager) {
                return manager
            }
        }
        throw IllegalStateException("No X509 trust manager")
    }

    @JvmStatic
    fun buildMetadataRequest(path: String): HttpUrl {
        // A mirror base URL, when set, wins over the configured one. The leading slash makes
        // resolve replace the base's whole path, so a base ending in /v1/ and path x give /api2/x
        // on the same host.
        val baseUrl = MirrorInterceptor.currentBaseUrl() ?: ServerUrls.baseUrl()
        return baseUrl.toHttpUrl().resolve("/api2/$path")
            ?: throw IllegalArgumentException("Invalid metadata proxy path")
    }

    /**
     * Writes the low 32 bits big-endian; toByte keeps only the lowest 8 bits of each shift, so
     * higher bits of value are dropped.
     */
    fun writeInt32(buffer: ByteArray, offset: Int, value: Long) {
        buffer[offset] = (value shr 24).toByte()
        buffer[offset + 1] = (value shr 16).toByte()
        buffer[offset + 2] = (value shr 8).toByte()
        buffer[offset + 3] = value.toByte()
    }
}
