// STAND-IN: the app's JSON web API (../shared/api.md), which can't be had here. A small HTTP
// server on 127.0.0.1 that keeps users, members, OTPs, device keys, answers and results in memory
// while it runs and reads its fixed lists from stubs/data/api.json. Registration "sends" the OTP
// as an SMS text kept in an outbox: printed, and readable with GET /outbox.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID

object ApiStandIn {
    private val data = JSONObject(ApiStandIn::class.java.getResource("/stubs/api.json")!!.readText())
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var port = 0
    private val users = LinkedHashMap<String, User>()
    private var nextUserId = 1
    /** The SMS texts that registration would have sent, oldest first. */
    val outbox = ArrayList<String>()

    private class User(val id: String, val parentId: String?) {
        val fields = HashMap<String, String>()
        var otp = ""
        var deviceKey = ""
        var verified = false
        var result: JSONObject? = null
        val answers = LinkedHashMap<String, String>()
    }

    private class Refusal(message: String) : Exception(message)

    /** Starts the server (again on the same port after stop) and gives the API's base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/api/") { exchange -> handle(exchange) }
                createContext("/outbox") { exchange -> reply(exchange, outbox.joinToString("\n")) }
                start()
            }
            port = server!!.address.port
        }
        return "http://127.0.0.1:$port/api/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun reply(exchange: HttpExchange, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/api/")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val request = HashMap<String, Any>()
        if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json")) {
            val json = JSONObject(body)
            json.keys().forEach { request[it] = json.get(it) }
        } else {
            body.split("&").filter { it.contains("=") }.forEach {
                val (key, value) = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
                request[key] = value
            }
        }
        val answer = try {
            synchronized(this) { call(name, request) }
        } catch (refusal: Refusal) {
            JSONObject().put("status", 0).put("message", refusal.message)
        }
        reply(exchange, answer.toString())
    }

    private fun ok(message: String) = JSONObject().put("status", 1).put("message", message)

    private fun list(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun call(name: String, request: Map<String, Any>): JSONObject {
        val field = { key: String -> request[key]?.toString() ?: "" }
        val publicCalls = setOf("registration_verify", "country", "state", "city", "otp_verify", "center_list", "faq", "about")
        if (name in publicCalls && field("key") != data.getString("key")) throw Refusal("Invalid key")
        return when (name) {
            "registration_verify" -> {
                val user = users.values.lastOrNull { it.verified && it.fields["device_id"] == field("device_id") }
                        ?: throw Refusal("This device is not registered")
                ok("Registered device").put("key", user.deviceKey).put("data", JSONArray().put(idAndMobile(user)))
            }
            "country" -> ok("Countries").put("data", data.getJSONArray("countries"))
            "state" -> ok("States").put("data", data.getJSONObject("states").optJSONArray(field("country_id")) ?: JSONArray())
            "city" -> ok("Cities").put("data", data.getJSONObject("cities").optJSONArray(field("state_id")) ?: JSONArray())
            "registration" -> register(request, field)
            "otp_verify" -> {
                val user = users[field("key_id")] ?: throw Refusal("Unknown user")
                if (user.parentId != null || user.otp.isEmpty() || user.otp != field("otp")) throw Refusal("Invalid OTP")
                user.verified = true
                user.otp = ""
                user.deviceKey = UUID.randomUUID().toString()
                ok("Mobile number verified").put("key", user.deviceKey).put("data", JSONArray().put(idAndMobile(user)))
            }
            "initial_questions_list" -> {
                val user = subject(field)
                if (user.result != null) JSONObject().put("status", 2).put("message", "The test is already done")
                else ok("Questions").put("data", JSONArray().put(gateQuestion()))
            }
            "result" -> answer(subject(field), request["data"] as? JSONArray ?: JSONArray())
            "center_list" -> ok("Centres").put("data", data.getJSONArray("centres"))
            "questionaire_list" -> {
                val user = subject(field)
                val rows = JSONArray()
                (listOf(user) + users.values.filter { it.parentId == user.id }).forEach {
                    rows.put(JSONObject().put("name", it.fields["name"] ?: "").put("user_id", it.id)
                            .put("test", if (it.result == null) "0" else "1"))
                }
                ok("Members").put("data", rows)
            }
            "getresult" -> {
                val result = subject(field).result ?: throw Refusal("No result yet")
                ok("Result").put("user", result.getJSONObject("user")).put("data", result.getJSONArray("data"))
            }
            "faq" -> {
                val entries = list(data.getJSONArray("faq")).filter { field("id").isEmpty() || it.getString("id") == field("id") }
                ok("FAQ").put("data", JSONArray(entries))
            }
            "about" -> ok("About").put("data", JSONArray().put(JSONObject().put("description", data.getString("about"))))
            "profile" -> {
                val user = signedIn(field)
                val profile = JSONObject()
                listOf("name", "dob", "mobile", "address", "pincode", "country", "gender", "district", "adhaar_number", "pan", "dl")
                        .forEach { profile.put(it, user.fields[it] ?: "") }
                ok("Profile").put("data", profile.put("state_id", user.fields["state"] ?: ""))
            }
            "updateprofile" -> {
                val user = signedIn(field)
                registrationFields.filter { it != "mobile" && request.containsKey(it) }.forEach { user.fields[it] = field(it) }
                ok("Profile updated")
            }
            else -> throw Refusal("Unknown call $name")
        }
    }

    private val registrationFields = listOf("name", "dob", "address", "gender", "mobile", "pincode", "country", "state",
            "district", "device_id", "adhaar_number", "pan", "dl")

    private fun idAndMobile(user: User) = JSONObject().put("user_id", user.id).put("mobile", user.fields["mobile"] ?: "")

    /** The registered user whose device key and id the call carries. */
    private fun signedIn(field: (String) -> String): User {
        val user = users[field("key_id")]
        if (user == null || !user.verified || user.deviceKey != field("key")) throw Refusal("Invalid key")
        return user
    }

    /** The user the call is about: the signed-in user or one of the members that user added. */
    private fun subject(field: (String) -> String): User {
        val user = signedIn(field)
        val subject = users[field("user_id")] ?: throw Refusal("Unknown user")
        if (subject != user && subject.parentId != user.id) throw Refusal("Unknown user")
        return subject
    }

    private fun register(request: Map<String, Any>, field: (String) -> String): JSONObject {
        val parent = if (field("key") == data.getString("key")) null else signedIn(field)
        if (parent != null && field("parent_id") != parent.id) throw Refusal("Unknown user")
        val user = User((nextUserId++).toString(), parent?.id)
        registrationFields.filter { request.containsKey(it) }.forEach { user.fields[it] = field(it) }
        users[user.id] = user
        val ids = JSONArray().put(JSONObject().put("user_id", user.id))
        if (parent != null) return ok("Member added").put("data", ids)
        user.otp = (100000 + random.nextInt(900000)).toString()
        val sms = "<#> Your hepatitis app OTP is ${user.otp} for ${user.fields["mobile"]}"
        outbox.add(sms)
        println("stand-in SMS: $sms")
        return ok("OTP sent to your mobile").put("data", ids)
    }

    private fun gateQuestion(): JSONObject {
        val gate = data.getJSONObject("gate")
        return JSONObject().put("id", gate.getString("id")).put("question", gate.getString("question"))
    }

    private fun answer(user: User, answers: JSONArray): JSONObject {
        list(answers).forEach { user.answers[it.getString("q_id")] = it.getString("answer") }
        val gate = data.getJSONObject("gate")
        val given = list(answers).associate { it.getString("q_id") to it.getString("answer") }
        if (given[gate.getString("id")] == "YES") {
            val titles = list(data.getJSONArray("faq")).associate { it.getString("id") to it.getString("title") }
            val options = JSONArray()
            val ids = gate.getJSONArray("options")
            (0 until ids.length()).map { ids.getString(it) }
                    .forEach { options.put(JSONObject().put("id", it).put("title", titles[it])) }
            return ok("Options").put("data", JSONObject().put("0", gateQuestion()).put("optionlist", options))
        }
        val questions = list(data.getJSONArray("risk_questions"))
        if (!questions.all { given.containsKey(it.getString("id")) }) return ok("Questions").put("data", JSONArray(questions))
        val yes = questions.count { given[it.getString("id")] == "YES" }
        val level = list(data.getJSONArray("levels")).last { yes >= it.getInt("min_yes") }
        val rows = JSONArray()
        (listOf(gateQuestion()) + questions).forEach {
            rows.put(JSONObject().put("id", it.getString("id")).put("question", it.getString("question"))
                    .put("answer", user.answers[it.getString("id")] ?: ""))
        }
        user.result = JSONObject().put("data", rows)
                .put("user", JSONObject().put("risk_status", level.getString("risk_status")).put("color", level.getString("color")))
        return JSONObject().put("status", 3).put("message", "Your result is ready")
    }
}
