/*
 * Loads one dictionary entry from a content provider, looked up by numeric id, by URL path, or
 * from a Bundle holding either one, and renders it as a plain-text summary or a themed HTML page.
 * The entry row gives the id, name, URL and thumbnail data, plus two packed references.
 * readContentSlice turns each reference into a slice of a decoded text block from a second
 * provider. It returns the block it fetched, so the keywords lookup can reuse the definition's
 * block without a second query. buildHtml adds a video card section, CSS with colors resolved from
 * the current theme, and a script, then fills a string-resource template.
 */
package com.sylerel.medical.app.data.models

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.util.TypedValue
import app.crypto.StreamCopier
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import errors.ErrorText
import app.util.Logger
import provider.BlockContract
import provider.DetailContract
import app.ui.view.resolveColorHex
import java.io.IOException
import java.net.URLDecoder

class Detail {
    var id = 0
        private set
    var name = ""
        private set
    var url = ""
        private set

    /**
     * Entry HTML taken from a text block; buildHtml rewrites it in place, and getSummary reads it
     * as plain text.
     */
    private var definition = ""
    private var keywords = ""
    var error = ""
        private set
    var mainImage = ""
        private set

    /** The page HTML, set once the videos are known. */
    var content: String? = null

    val isEmpty: Boolean
        get() = content == null

    /**
     * Leaves every field at its default: id 0, empty strings, and content null.
     */
    constructor() {}

    constructor(context: Context, url: String?) : this() {
        // The URL is decoded first and then added as a single path segment, so an encoded value is
        // re-encoded only once by the Uri builder.
        val contentUri =
            DetailContract.URL_URI.buildUpon().appendPath(URLDecoder.decode(url))
                .build()

        try {
            val cursor = context.contentResolver.query(contentUri, null, null, null, null)

            // use also accepts a null cursor; loadFromCursor returns at once for null, so the
            // fields keep their defaults.
            cursor.use {
                this.loadFromCursor(context, cursor)
            }
        } catch (ex: IOException) {
            Logger.logError("Database", ex) {
                "Database exception: $ex\nStack Trace: ${ex.stackTrace.contentToString()}"
            }
            // The failure text goes into definition, not error, so getSummary and buildHtml show
            // it as the entry body.
            definition = "${ErrorText.describe(ex)} [${
                ex.stackTrace.fold("") { acc, element -> "$acc${element}\n" }
            }]"
        }
    }

    constructor(context: Context, id: Int) : this() {
        // The id is appended as the last path segment of the content URI, so the provider resolves
        // a single row by id.
        val contentUri = ContentUris.withAppendedId(DetailContract.CONTENT_URI, id.toLong())
        try {
            val cursor = context.contentResolver.query(contentUri, null, null, null, null)

            cursor.use {
                this.loadFromCursor(context, cursor)
            }
        } catch (ex: IOException) {
            Logger.logError("Database", ex) {
                "Database exception: $ex\nStack Trace: ${ex.stackTrace.contentToString()}"
            }
            val stackTrace = ex.stackTrace.fold("") { acc, element -> "$acc${element}\n" }
            error = "${ErrorText.describe(ex)} [$stackTrace]"
        }
    }

    /**
     * Reads only the first row. With a null or empty cursor, every field keeps its earlier value.
     */
    fun loadFromCursor(context: Context, cursor: Cursor?) {
        if (cursor == null || !cursor.moveToFirst()) return

        id = cursor.getInt(cursor.getColumnIndex("_id"))
        name = cursor.getString(cursor.getColumnIndex("Name"))
        url = cursor.getString(cursor.getColumnIndex("Url"))

        val image_ext = cursor.getString(cursor.getColumnIndex("Ext"))
        val smallid = cursor.getInt(cursor.getColumnIndex("SmallId"))

        // A thumbnail path is built only when an extension exists and SmallId is positive. For
        // example, SmallId 42 and Ext "jpg" give the chosen prefix plus
        // "/<lang>/thumbnails/42_small.jpg".
        if (image_ext == null || smallid <= 0) {
            mainImage = ""
        } else {
            // The local asset prefix is used when the assets module is installed, otherwise the
            // remote image prefix.
            val images_prefix =
                if (StaticData.isAssetsModuleInstalled) "file:///android_asset/m" else "https://appimages.vocabulary.example/buckets0"
            val file_path = String.format(
                "/%s/thumbnails/%s_small.%s", StaticData.lang, smallid, image_ext
            )
            mainImage = images_prefix + file_path
        }

        // Both columns hold packed block references, decoded in readContentSlice.
        val def_ref = cursor.getLong(cursor.getColumnIndex("Ref"))
        val keys_ref = cursor.getLong(cursor.getColumnIndex("KwRef"))

        // The definition's block is reused for the keywords when both live in the same block
        val pair = readContentSlice(context, def_ref, CacheBlock())
        definition = pair.first
        keywords = readContentSlice(context, keys_ref, pair.second).first
    }

    constructor(context: Context, args: Bundle?) : this() {
        if (args == null) {
            error = "Detail init failed: args is null"
        } else {
            // When both keys are present, item_id wins. When neither is present, no field is set
            // and error stays empty.
            if (args.containsKey("item_id")) {
                try {
                    val id = args.getInt("item_id")
                    // Loads through the id constructor and then copies the loaded fields one by
                    // one. Any exception thrown while loading becomes the error text below.
                    val tmp = Detail(context, id)
                    this.id = tmp.id
                    name = tmp.name
                    this.url = tmp.url
                    definition = tmp.definition
                    keywords = tmp.keywords
                    mainImage = tmp.mainImage
                } catch (ex: Exception) {
                    Logger.logError("Database", ex) {
                        "Database exception: $ex\nStack Trace: ${ex.stackTrace.contentToString()}"
                    }
                    val stackTrace =
                        ex.stackTrace.fold("") { acc, element -> "$acc${element}\n" }
                    error = "${ErrorText.describe(ex)} [$stackTrace]"
                }
            } else if (args.containsKey("url")) {
                try {
                    val url = args.getString("url")
                    // A missing or null "url" value goes straight to the URL constructor, and its
                    // exceptions are turned into error text below.
                    val tmp = Detail(context, url)
                    this.id = tmp.id
                    name = tmp.name
                    this.url = tmp.url
                    definition = tmp.definition
                    keywords = tmp.keywords
                    mainImage = tmp.mainImage
                } catch (ex: Exception) {
                    Logger.logError("Database", ex) {
                        "Database exception: $ex\nStack Trace: ${ex.stackTrace.contentToString()}"
                    }
                    val stackTrace =
                        ex.stackTrace.fold("") { acc, element -> "$acc${element}\n" }
                    error = "${ErrorText.describe(ex)} [$stackTrace]"
                }
            }
        }
    }

    /**
     * Holds one decoded block and its id, so later slices of the same block can skip the provider
     * query. The no-argument form is the empty marker that forces a query.
     */
    class CacheBlock(val blockid: Long, val data: String) {
        constructor() : this(0, "")
    }

    // Get summary as plain text
    fun getSummary(): String {
        // The app name has "(Free)" removed, then trimmed of spaces and control characters, then
        // gets " (Free)" added back, so the suffix appears exactly once.
        val contxt = MyApplication.appContext
        val appName = contxt.getString(R.string.app_name).replace("(Free)", "").trim { it <= ' ' }
        // The definition becomes plain text first, and only its first 500 characters are kept; an
        // 800-character definition is cut to 500.
        val plainDefinition = Html.fromHtml(definition).toString()
        // The tag replacements that follow act on the whole assembled text, including the app name
        // and the entry name.
        return (appName + " (Free)" + "\r\n" + name + "\r\n" +
                plainDefinition.substring(0, plainDefinition.length.coerceAtMost(500)) + "\r\n")
            .replace("<h2>", "")
            .replace("</h2>", "")
            .replace("<hr/>", " - ")
            .replace("<p>", "")
            .replace("</p>", "\r\n")
            .replace("<ul>", "")
            .replace("</ul>", "\r\n")
            .replace("<li>", " - ")
            .replace("</li>", "\r\n")
            .replace("&#39;", "'")
            .replace("&#34;", "\"")
            .replace("<h3>", "")
            .replace("</h3>", "\r\n")
            .replace("<strong>", "")
            .replace("</strong>", "")
            .replace("<em>", "")
            .replace("</em>", "")
    }

    /**
     * Each call rewrites definition in place: it swaps the image prefix and adds the video
     * section. A second call on the same instance therefore adds a second video section.
     */
    fun buildHtml(context: Context, md: List<VideoInfo>): String {
        val theme_css = if (StaticData.theme == 0) "<link rel=\"stylesheet\" href=\"style/style_light.css\">"
        else "<link rel=\"stylesheet\" href=\"style/style_black.css\">"
        // Without the assets module, local asset image links in the definition are pointed at the
        // remote image prefix, the same choice loadFromCursor makes for mainImage.
        if (!StaticData.isAssetsModuleInstalled) {
            definition = definition.replace(
                Regex("file:///android_asset/m"),
                "https://appimages.vocabulary.example/buckets0"
            )
        }

        var vid = ""
        // With no videos, vid stays empty and the definition keeps its content, apart from the
        // prefix swap above.
        if (md.isNotEmpty()) {
            val vdh2 = context.resources.getString(R.string.html_h2_name_video)
            // Each card shows the WebP preview at first and keeps the GIF in data-src. The script
            // below swaps in the GIF once it has loaded.
            val cards = md.joinToString(separator = "") { vi ->
                val ad = vi.getPreviewWebP()
                val ag = vi.getPreviewGif()
                val at = vi.getTitle()
                val ii = vi.getTitle()
                val id = vi.getDescription()

                val al = vi.openVideoLink()
                val ads = context.resources.getString(R.string.html_card_video_button_action_name_play_video)

                val abl = vi.readLaterLink()
                val bids = context.resources.getString(R.string.html_card_video_button_action_name_watch_later)

                """
            <div class="card">
              <img class="asyncImage" src="$ad"  data-src="$ag"  alt="$at">
              <div class="card-content">
                <h3>$ii</h3>
                <p>$id</p>
                <div class="a_container">
                     <a href="$al" class="material-button">$ads</a>
                     <a href="$abl" class="material-button">$bids</a>
                </div>
              </div>
            </div>
        """.trimIndent()
            }
            vid = """
            
            <details data-level="2" open>
            	<summary class="section-heading"><h2 id="Video">$vdh2</h2></summary>  
            	<div class="video_container">$cards
                </div>
            </details>

        """.trimIndent()
        }

        // The video section goes in just before the first "<details" element. For
        // "<p>x</p><details>…", the result is "<p>x</p>" + videos + "<details>…".
        val startIndex = definition.indexOf("<details")
        definition = if (startIndex != -1) {
            val before = definition.substring(0, startIndex)
            val after = definition.substring(startIndex)
            "$before$vid$after"
        } else {
            // If no section is found, simply append the video content to the definition
            definition + vid
        }
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorBackground, tv, true)
        // The alpha byte is dropped and the hex is zero-padded to six digits.
        val bgColor = String.format("%06x", tv.data and 0xffffff)

        var cssVideo = """.video_container {
    color: var(--colorBackground);
    font-family: Arial, sans-serif;
    display: grid;
    grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));
    grid-gap: 20px;
}

.card {
    display: flex;
    flex-direction: column;
    height: auto;
    /* Set a fixed height for rhythmic appearance */
    padding: 16px;
    border-radius: 8px;
    box-shadow: 0 4px 8px rgba(0, 0, 0, 0.1);
    background-color: var(--colorSurface); /* Использование переменной */
}

.card img {
    width: 100%;
    height: 150px;
    /* Adjust the image height */
    border-top-left-radius: 8px;
    border-top-right-radius: 8px;
    object-fit: cover;
    /* Ensure the image covers the entire space */
}

.card-content {
    flex: 1;
    display: flex;
    flex-direction: column;
}

.card-content h3 {
    margin-top: 1vw;
    margin-bottom: 8px;
    color: var(--colorOnSurface);
}

.card-content p {
    margin-top: 0;
    margin-bottom: 16px;
    color: var(--colorOnSurface);
}

/* CSS-анимация для смены изображений */
@keyframes fadeIn {
    from {
        opacity: 0;
    }

    to {
        opacity: 1;
    }
}

@keyframes fadeOut {
    from {
        opacity: 1;
    }

    to {
        opacity: 0;
    }
}

.asyncImageFadeOut {
    animation: fadeOut 0.2s ease-in-out forwards;
}

.imageLoaded {
    animation: fadeIn 0.4s ease-in-out forwards;
}

.a_container {
    display: flex;
}
 /* Material Design Button CSS */
.material-button {
   display: inline-block;
   padding: 5px 10px;
   margin: 8px auto;
   background-color: var(--colorButton); /* Use CSS variable for colorPrimary */
   color: var(--colorOnButton); /* Use CSS variable for colorOnPrimary */ 
   border: none;
   border-radius: 4px;
   cursor: pointer;
   box-shadow: 0px 2px 5px rgba(0, 0, 0, 0.3); /* Add shadow for 3D effect */
   transition: background-color 0.3s, box-shadow 0.3s;
   text-decoration: none; /* Remove default underline style for anchor tag */
   touch-action: manipulation; /* Ensure fast response to touch */
   position: relative; /* Set position for ripple effect */
   overflow: hidden; /* Hide overflowing ripple effect */
   --rippleColor: rgba(255, 255, 255, 0.1); /* Define CSS variable for ripple color */
   --rippleSize: 300%; /* Define CSS variable for ripple size */
 }
 
 /* Button Press Effect */
 .material-button:active {
   background-color: var(--colorButton); /* Revert back to colorPrimary when pressed */
   box-shadow: 0px 2px 5px rgba(0, 0, 0, 0.5); /* Darken shadow when pressed */
 }

 /* Ripple Effect */
 .material-button:after {
   content: '';
   position: absolute;
   background: var(--rippleColor); /* Use CSS variable for ripple color */
   border-radius: 50%;
   width: var(--rippleSize); /* Use CSS variable for ripple size */
   height: var(--rippleSize); /* Use CSS variable for ripple size */
   top: 50%;
   left: 50%;
   transform: translate(-50%, -50%);
   transition: transform 0.4s, opacity 0.4s; /* Animation duration */
   pointer-events: none; /* Ensure ripple effect does not interfere with button clicks */
 }

/* Ripple Animation */
 .material-button:active:after {
   transform: translate(-50%, -50%) scale(0); /* Scale down ripple effect */
   opacity: 0; /* Fade out ripple effect */
 }
 
 @media print {
   .card {
     display: none;
   }
 }"""
        // Only these five placeholders are replaced with theme colors. --rippleColor and
        // --rippleSize stay as real CSS variables, because the button rule defines them.
        cssVideo = cssVideo.replace(
            "var(--colorBackground)",
            context.resolveColorHex(android.R.attr.colorBackground)
        ).replace(
            "var(--colorButton)",
            context.resolveColorHex(androidx.appcompat.R.attr.colorPrimary)
        ).replace(
            "var(--colorOnButton)",
            context.resolveColorHex(com.google.android.material.R.attr.colorOnPrimary)
        ).replace(
            "var(--colorSurface)",
            context.resolveColorHex(R.attr.colorSurface)
        ).replace(
            "var(--colorOnSurface)",
            context.resolveColorHex(R.attr.colorOnSurface)
        )

        // Theme stylesheet link, chosen by StaticData.theme (0 means light), followed by the video
        // CSS in a style element.
        val dhtml = "$theme_css\n    <style>\n    $cssVideo\n    </style>\n        "
        // On DOMContentLoaded, each .asyncImage preloads its data-src. When that image loads, the
        // element fades out for 200 ms, then gets the new source and the fade-in class.
        val js = """<script>
  // Поместите ваш скрипт здесь, используя defer
  (() => {
      "use strict";

      // Function to handle image loading
      const handleImageLoad = (item) => {
          // Применяем класс asyncImage для смены изображения с анимацией
          item.classList.remove("asyncImage");
          item.classList.add("asyncImageFadeOut"); // Добавляем класс для анимации
          // Добавляем задержку в 0.2 секунды перед применением анимации и сменой изображения
          setTimeout(() => {
              item.classList.remove("asyncImageFadeOut");
              item.classList.add("imageLoaded"); // Добавляем класс для анимации
              if (item.nodeName === "IMG") {
                  item.src = item.dataset.src;
              } else {
                  item.style.backgroundImage = `url(\${'$'}\{item.dataset.src})`;
              }
          }, 200);
      };

      // Page is loaded
      document.addEventListener("DOMContentLoaded", () => {
          const objects = document.querySelectorAll(".asyncImage");
          objects.forEach((item) => {
              // Start loading image
              const img = new Image();
              img.onload = () => handleImageLoad(item);
              img.src = item.dataset.src;
          });
      });
  })();
</script>"""
        val htmlTemplate = context.resources.getString(R.string.definition_html_view)
        // Arguments are passed in the order styles, definition, background hex, script; the
        // template resource decides where each one goes. The definition is passed as an argument,
        // not as the format string, so a '%' inside it is not read as a specifier.
        val html = String.format(
            htmlTemplate,
            dhtml,
            definition,
            bgColor,
            js
        )
        return html
    }

    companion object {
        /**
         * Log tag used by readContentSlice.
         */
        private const val TAG = "Detail"
        // <editor-fold desc="Ресурсы">

        // The reference packs the block id (bits 48+), the start offset (bits 24..47) and the end offset (bits 0..23)
        fun readContentSlice(
            context: Context,
            ref: Long,
            cache: CacheBlock
        ): Pair<String, CacheBlock> {
            // For example, ref = (3 shl 48) or (100 shl 24) or 250 gives block 3 and the slice
            // from 100 up to 250.
            val BlockId: Long = ref shr 48
            val RefS: Long = (ref and 0x00FFFFFF000000L) shr 24
            val RefE: Long = (ref and 0x0000000000FFFFFFL)

            // A cached block is reused only when it holds data and has the same id. An empty
            // cache, or one from a failed lookup, always leads to a query.
            if (cache.data.isNotEmpty() && cache.blockid == BlockId) {
                return Pair(cache.data.substring(RefS.toInt(), RefE.toInt()), cache)
            }

            val contentUri = ContentUris.withAppendedId(BlockContract.CONTENT_URI, BlockId)
            var data = ""
            var result = ""
            try {
                val cursor = context.contentResolver.query(contentUri, null, null, null, null)

                cursor.use {
                    // With no cursor or no row, the result is an empty string and the returned
                    // cache has empty data, so the next lookup queries again.
                    if (cursor == null || !cursor.moveToFirst())
                        return@use

                    try {
                        // If decoding works but the offsets are out of range, data is still kept
                        // and cached, and the result becomes the error description.
                        data = StreamCopier.toText(cursor.getBlob(cursor.getColumnIndex("Content")))
                        result = data.substring(
                            RefS.toInt(),
                            RefE.toInt()
                        )
                    } catch (ex: Throwable) {
                        result = ErrorText.describe(ex)
                    }
                }
            } catch (ex: IOException) {
                Logger.logError(TAG, ex) {
                    "Database exception: $ex\nStack Trace: ${ex.stackTrace.contentToString()}"
                }
            }
            // The returned block becomes the cache for the caller's next lookup, as loadFromCursor
            // does for the keywords.
            return Pair(result, CacheBlock(BlockId, data))
        }
        // </editor-fold>
    }
}
