/*
 * Holds the naming form and turns it into calls to a remote naming service, exposing the outcome
 * as observable state. The form is kept in a state flow and changed through updateFormData;
 * generateNames checks it, turns a lunar birth date into a solar one, builds a query string and
 * fetches on the IO dispatcher, then parses the JSON into names and birth-chart data. That same
 * run records the surname used, and fetchNameDetail later uses it to split a chosen full name
 * before posting it for an HTML detail page. List results and detail results go to two separate
 * state flows, so a detail view can open over the shown list.
 */
package com.example.myapplication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplication.model.BaziInfo
import com.example.myapplication.model.FiveElements
import com.example.myapplication.model.Gender
import com.example.myapplication.model.NameResult
import com.example.myapplication.model.NamingRequest
import com.example.myapplication.model.NamingResponseData
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

// ── 千墨阁起名API 配置 ────────────────────────────────────────────────
private const val QMG_API_KEY = "YOUR_QMG_API_KEY"
private const val QMG_API_URL = "https://api.qmg.net/zhibo_name_api.php"

/**
 * 起名ViewModel
 */
class NamingViewModel : ViewModel() {

    /**
     * Starts at Idle and moves to Loading, then Success or Error, on each generateNames call.
     */
    private val _uiState = MutableStateFlow<NamingUiState>(NamingUiState.Idle)
    val uiState: StateFlow<NamingUiState> = _uiState.asStateFlow()

    /**
     * Starts from the default NamingRequest and is replaced, never mutated, by updateFormData.
     */
    private val _formData = MutableStateFlow(NamingRequest())
    val formData: StateFlow<NamingRequest> = _formData.asStateFlow()

    /**
     * Shared by the name request and the detail request, with 30-second connect and read timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun updateFormData(update: (NamingRequest) -> NamingRequest) {
        // The lambda gets the current request and must return its replacement; StateFlow does not
        // emit a value equal to the current one, so returning an unchanged request notifies no
        // collectors.
        _formData.value = update(_formData.value)
    }

    fun generateNames() {
        val data = _formData.value
        // Validation fails before Loading is set and before any request, so a blank surname or
        // birthday only sets Error.
        if (data.surname.isBlank()) {
            _uiState.value = NamingUiState.Error("请输入姓氏")
            return
        }
        if (data.birthday.isBlank()) {
            _uiState.value = NamingUiState.Error("请选择出生时间")
            return
        }

        _uiState.value = NamingUiState.Loading

        // Each call launches its own coroutine without cancelling earlier ones, so uiState ends
        // with whichever request finishes last.
        viewModelScope.launch {
            try {
                var solarYear = data.birthYear
                var solarMonth = data.birthMonth
                var solarDay = data.birthDay

                // 如果是农历，先转换为阳历
                if (data.isLunarDate) {
                    // The converted year, month and day replace the entered ones, so every later
                    // parameter uses the solar date.
                    val solar = LunarCalendar.calendarConvert(
                        1, data.birthYear, data.birthMonth, data.birthDay
                    )
                    solarYear = solar.year
                    solarMonth = solar.month
                    solarDay = solar.day
                }

                // 格式化生辰 (使用阳历日期)
                val birthday = "$solarYear-$solarMonth-$solarDay"
                // Fields are not zero-padded: a solar date of 2024, 3, 5 with hour 8 and minute 30
                // gives birthday "2024-3-5" and a birth time ending in 8 and 30 minutes.
                val birthTime = "公(阳)历:${solarYear}年${solarMonth}月${solarDay}日 ${data.birthHour}时${data.birthMinute}分"

                // 格式化五行需求（合并选中的五行）
                val wuxingRequest = buildString {
                    // ANY adds nothing; two different elements are joined as two labels, the same
                    // element twice is appended twice, and two ANY values leave the string empty
                    // so no wuxing parameter is sent.
                    if (data.element1 != FiveElements.ANY) append(data.element1.label)
                    if (data.element2 != FiveElements.ANY) append(data.element2.label)
                }

                // URL编码参数
                val encodedSurname = URLEncoder.encode(data.surname, "UTF-8")
                val encodedBirthTime = URLEncoder.encode(birthTime, "UTF-8")
                // Empty values stay empty instead of being encoded, which is what makes the
                // optional parameters further down drop out.
                val encodedWuxing = if (wuxingRequest.isNotEmpty()) URLEncoder.encode(wuxingRequest, "UTF-8") else ""
                val encodedFixedChar = if (data.fixedChar.isNotEmpty()) URLEncoder.encode(data.fixedChar, "UTF-8") else ""

                // 构建API请求URL
                val url = buildString {
                    append(QMG_API_URL)
                    append("?api_key=").append(QMG_API_KEY)
                    // The character count goes in unchanged, and count is always 300.
                    append("&num=").append(data.charCount)
                    append("&count=").append(300)
                    append("&surname=").append(encodedSurname)
                    // Only MALE maps to 1; every other Gender value is sent as 0.
                    append("&sex=").append(if (data.gender == Gender.MALE) 1 else 0)
                    append("&birth_time=").append(encodedBirthTime)
                    // Sent unencoded because it holds only digits and hyphens.
                    append("&birthday=").append(birthday)
                    append("&h=").append(data.birthHour)
                    append("&i=").append(data.birthMinute)
                    append("&useCommonChars=").append(if (data.useCommonChars) 1 else 0)
                    if (encodedWuxing.isNotEmpty()) append("&wuxing=").append(encodedWuxing)
                    if (encodedFixedChar.isNotEmpty()) append("&fixedChar=").append(encodedFixedChar)
                }

                // 发送请求
                val responseBody = withContext(Dispatchers.IO) {
                    val request = Request.Builder()
                        .url(url)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                        .header("Referer", "https://www.qmg.net/")
                        .header("Origin", "https://www.qmg.net")
                        .build()
                    // execute blocks the thread, which is why this runs inside the IO dispatcher.
                    val response = client.newCall(request).execute()
                    // A non-2xx status becomes an IOException carrying the code and body, which
                    // the outer catch turns into Error.
                    if (!response.isSuccessful) {
                         val errBody = response.body?.string() ?: ""
                         throw IOException("API Request Failed: Code ${response.code}, Body: $errBody")
                    }
                    // A missing body becomes "{}", which parseQmgResults rejects because success
                    // is absent and optBoolean reads it as false.
                    response.body?.string() ?: "{}"
                }

                // 解析JSON响应
                val responseData = parseQmgResults(responseBody)
                // Set before Success is published and only on success, so detail requests always
                // use the surname of the names on screen.
                generatedSurname = data.surname
                _uiState.value = NamingUiState.Success(responseData)

            } catch (e: Exception) {
                _uiState.value = NamingUiState.Error("起名失败: ${e.message}")
            }
        }
    }

    /**
     * Throws if success is not true, using msg or a fallback text; getJSONObject and getJSONArray
     * throw JSONException when data, names or bazi_info is missing, and generateNames reports both
     * as Error.
     */
    private fun parseQmgResults(json: String): NamingResponseData {
        val root = JSONObject(json)
        if (!root.optBoolean("success")) {
            val msg = root.optString("msg", "Unknown error")
            throw Exception(msg)
        }
        
        val dataObj = root.getJSONObject("data")
        
        // Parse Names
        val namesArray = dataObj.getJSONArray("names")
        val nameResults = mutableListOf<NameResult>()
        // Per-name fields use opt getters, so a missing string field becomes an empty string and a
        // missing score becomes NaN rather than failing the whole list.
        for (i in 0 until namesArray.length()) {
            val item = namesArray.getJSONObject(i)
            nameResults.add(
                NameResult(
                    id = item.optString("id"),
                    name = item.optString("name"),
                    score = item.optDouble("score"),
                    wuxing = item.optString("wuxing"),
                    sex = item.optString("sex"),
                    num = item.optString("num")
                )
            )
        }

        // Parse Bazi Info
        val baziObj = dataObj.getJSONObject("bazi_info")
        // Each of the three chart fields falls back to an empty string when absent.
        val baziInfo = BaziInfo(
            bazi       = baziObj.optString("bazi"),
            glad_use_god = baziObj.optString("glad_use_god"),
            wuxing     = baziObj.optString("wuxing")
        )

        return NamingResponseData(nameResults, baziInfo)
    }

    /** The surname of the request whose names are shown, which the detail request splits off. */
    private var generatedSurname = ""

    /**
     * Kept apart from uiState so loading or failing a detail never replaces the generated name
     * list.
     */
    private val _nameDetailState = MutableStateFlow<NameDetailUiState>(NameDetailUiState.Idle)
    val nameDetailState: StateFlow<NameDetailUiState> = _nameDetailState.asStateFlow()

    /** 获取名字详解内容 (HTML) */
    fun fetchNameDetail(nameResult: NameResult) {
        // Set synchronously, before the coroutine starts, so the UI can show progress at once.
        _nameDetailState.value = NameDetailUiState.Loading

        // 全名以姓氏开头时，去掉姓氏得到名字部分
        val surname = generatedSurname
        // The surname is the one used to generate the names, whatever the form holds now. An
        // empty surname matches every name and strips nothing.
        val givenName = if (nameResult.name.startsWith(surname)) nameResult.name.substring(surname.length) else nameResult.name

        android.util.Log.d("NamingViewModel", "fetchNameDetail: Start fetching for ${nameResult.name}, surname=$surname, givenName=$givenName")

        viewModelScope.launch {
            try {
                val htmlResult = withContext(Dispatchers.IO) {
                    // The key travels in the query string while the name data goes in the POST
                    // form body.
                    val url = "https://api.qmg.net/xingmingdafen/zhiboceming_app.php?api_key=$QMG_API_KEY"
                    android.util.Log.d("NamingViewModel", "fetchNameDetail: Request URL: https://api.qmg.net/xingmingdafen/zhiboceming_app.php")

                    // With surname "Wang", a name "WangXiao" sends "Xiao" as the given name; a
                    // name that does not start with the surname is sent whole in that field.
                    val formBody = FormBody.Builder()
                        .add("fullName", nameResult.name)
                        .add("xs", surname)
                        .add("mz", givenName)
                        .add("action", "test")
                        .build()

                    val request = Request.Builder()
                        .url(url)
                        .post(formBody)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                        .header("Referer", "https://www.qmg.net/")
                        .header("Origin", "https://www.qmg.net")
                        .build()

                    android.util.Log.d("NamingViewModel", "fetchNameDetail: Sending request...")
                    val response = client.newCall(request).execute()
                    android.util.Log.d("NamingViewModel", "fetchNameDetail: Response code: ${response.code}")

                    // Any 2xx counts as success, even an empty body, which is then shown as empty
                    // HTML.
                    if (response.isSuccessful) {
                        val body = response.body?.string() ?: ""
                        android.util.Log.d("NamingViewModel", "fetchNameDetail: Success. Body length: ${body.length}")
                        body
                    } else {
                        val errorBody = response.body?.string()
                        android.util.Log.e("NamingViewModel", "fetchNameDetail: Failed. Code: ${response.code}, Body: $errorBody")
                        throw IOException("Failed to fetch details: ${response.code}, $errorBody")
                    }
                }
                // The NameResult travels with the HTML so the detail view knows which name the
                // content belongs to.
                _nameDetailState.value = NameDetailUiState.Success(htmlResult, nameResult)
            } catch (e: Exception) {
                android.util.Log.e("NamingViewModel", "fetchNameDetail: Exception", e)
                _nameDetailState.value = NameDetailUiState.Error("获取详情失败: ${e.message}")
            }
        }
    }

    /**
     * Resetting to Idle does not cancel a detail fetch still running, so a late response can still
     * set Success or Error afterwards.
     */
    fun dismissNameDetail() {
        _nameDetailState.value = NameDetailUiState.Idle
    }
}
