/*
 * Receives the link list over Retrofit, puts it into LinkPicker, and saves its JSON together with
 * StaticData. The write is skipped when links are already loaded and the JSON matches the stored
 * copy. Network failures are logged under "LinksHelper".
 */
package app.util

import android.content.Context
import app.container.AppContainer
import app.imagesearch.ActionHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.gson.Gson
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import app.network.body
import app.network.raw

class LinksCallback(val context: Context) : Callback<List<Link>> {
    override fun onFailure(call: Call<List<Link>>, t: Throwable) {
        Logger.logError("LinksHelper", t, ActionHandler(20))
    }

    override fun onResponse(call: Call<List<Link>>, response: Response<List<Link>>) {
        // A response that is not successful is dropped without logging.
        if (response.raw.isSuccessful) {
            // A successful response with a null body throws here.
            val body = response.body!! as List<Link>
            val gson = Gson()
            val json = gson.toJson(body)
            // Nothing to store when the links are already loaded and unchanged
            if (!LinkPicker.links.isEmpty()) {
                // This comparison only happens once links are in memory, so while the list is
                // empty each response is stored.
                if (StaticData.linksJson() == json) {
                    return
                }
            }
            // The in-memory list is set before saving, so picks can use the new links even if
            // saving fails.
            LinkPicker.links = body
            Logger.logInfo {
                LinkPicker.links.toString()
            }
            StaticData.saveLinksJson(json)
            val coroutineScope = AppContainer.getInstance().scope
            StaticData.save(context, coroutineScope)
        }
    }
}
