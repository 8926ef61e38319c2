/*
 * Resolves each citation's article id to a title, sets its definition to the source passages
 * joined by "...", and drops titles whose id is -1.
 */
package app.qa

import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.ui.features.qa_service.network.Citation

class CitationTitlesLambda(
    private val citations: List<Citation>
) {
    suspend operator fun invoke(): List<Title> {
        return citations.map { c ->
            RepoItems.getTitleByEntityId(c.articleId).apply {
                definition = c.sourceText.joinToString("...")
            }
        }.filter { it.id != -1 }
    }
}
