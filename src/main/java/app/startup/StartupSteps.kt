package app.startup

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.billing2.PurchaseManager
import app.util.LinkPicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData

/**
 * Startup steps run by StartupTask.
 */
fun loadClassPrepares() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(PurchaseManager.getInstance())
}

fun initializeDatabase(context: Context) {
    MyApplication.instance.stateHolder.get()
}

fun loadPrepareScreenData(context: Context) {
    StaticData.loadSettings(context)
    StaticData.linksJson()?.let {
        LinkPicker.links = Gson().fromJson(it, object : TypeToken<List<Link>>() {}.type)
    }
}
