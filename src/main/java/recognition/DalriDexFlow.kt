/*
 * Runs image recognition for one stored photo record as a cold flow that emits LoadingResult, then
 * ReadyState or ErrorState, or throws to the collector. It reads the record from the repository's
 * dao and stops early if it is already RECOGNIZED. Otherwise it marks the record IN_PROGRESS,
 * uploads the image for a task id unless one is already stored, waits, then fetches entities for
 * that task. The record is written back to the dao at each stage, so its state and taskId carry
 * over to later runs. Upload failures are thrown as exceptions rather than emitted as states.
 */
package recognition

import android.net.Uri
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.PaidRateLimiterException
import com.sylerel.medical.app.ui.features.common.TaskIdRetrievalException
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.MaybeEntitiesOutput
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.dalridex.EntityClassificationEntity
import app.imagesearch.ErrorState
import app.imagesearch.LoadingResult
import app.imagesearch.ReadyState
import app.imagesearch.model.ProcessingStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.premium.LanguageIds
import app.util.Logger

fun dalriDexFlow(dalriDexRepository: Interactor, photoId: Long): Flow<Any> = flow {

        emit(LoadingResult)

        val initialPhotoEntity = dalriDexRepository.dao.findById(photoId)
        if (initialPhotoEntity == null) {
            emit(ErrorState("DalriDexEntity with id $photoId not found"))
            return@flow
        }

        val isAlreadyCompleted = initialPhotoEntity.state.equals(ProcessingStatus.RECOGNIZED.toString())

        if (isAlreadyCompleted) {
            emit(ReadyState)
            return@flow
        }

        // Clears the error, message and suggestion left by an earlier run and saves IN_PROGRESS
        // before any network work starts.
        var photoEntity = initialPhotoEntity.copy(
            state = ProcessingStatus.IN_PROGRESS.toString(),
            error = false,
            message = null,
            improvementSuggestion = null,
        )
        dalriDexRepository.dao.update(photoEntity)

        val imagePathString = photoEntity.imagePath
        if (imagePathString == null) {
            val errorMsg = MyApplication.getString(R.string.search_by_image_v2_choose_or_take_a_photo)
            emit(ErrorState(errorMsg))
            return@flow
        }
        val imageUri = Uri.parse(imagePathString)

        // debug-level log check
        Logger.isLoggable(3)

        var sessionToken = dalriDexRepository.tokenManager.getAuthorizationHeader(forceRefresh = false)
        Logger.isLoggable(3)

        // A stored taskId means an earlier upload already succeeded, so this run skips the upload
        // and goes straight to fetching entities.
        var currentTaskId = photoEntity.taskId
        if (currentTaskId == null) {
            // The 1500 ms wait applies only when ads are not disabled.
            if (!PreferencesHelper.isAdsDisabled(MyApplication.getAppContext())) {
                delay(1500)
            }
            val imagePart = dalriDexRepository.toMultipartBodyPart(imageUri)
            var uploadApiResult = dalriDexRepository.networkDataSource.uploadImage(sessionToken, imagePart, LanguageIds.idOf(StaticData.lang))

            // A 401 or 403 gets one retry with a force-refreshed token; that refreshed token is
            // also used for every later call in this run, including fetchEntities.
            if (!uploadApiResult.isSuccessful && (uploadApiResult.code() == 401 || uploadApiResult.code() == 403)) {
                sessionToken = dalriDexRepository.tokenManager.getAuthorizationHeader(forceRefresh = true)
                uploadApiResult = dalriDexRepository.networkDataSource.uploadImage(sessionToken, imagePart, LanguageIds.idOf(StaticData.lang))
            }

            // A 402 leads to at most one more upload: after purchase verification when both stored
            // product values exist, or after a pollDelayMs wait when either is missing.
            if (!uploadApiResult.isSuccessful && uploadApiResult.code() == 402) {
                val purchasedToken = PreferencesHelper.getProductId()
                val purchaseToken = PreferencesHelper.getProductToken()

                if (purchasedToken != null && purchaseToken != null) {
                    val verificationRequest = PurchaseVerificationRequest(purchasedToken, purchaseToken)
                    val verificationApiResult = dalriDexRepository.networkDataSource.verifyPurchase(sessionToken, verificationRequest)
                    val verificationData = verificationApiResult.body()
                    // purchase state 0 means purchased
                    if (verificationApiResult.isSuccessful && verificationData?.purchaseState == 0) {
                        uploadApiResult = dalriDexRepository.networkDataSource.uploadImage(sessionToken, imagePart, LanguageIds.idOf(StaticData.lang))
                    }
                } else {
                    delay(dalriDexRepository.pollDelayMs)
                    uploadApiResult = dalriDexRepository.networkDataSource.uploadImage(sessionToken, imagePart, LanguageIds.idOf(StaticData.lang))
                }
            }

            if (uploadApiResult.isSuccessful) {
                // A null body or null taskId becomes an empty string, which is turned into
                // TaskIdRetrievalException.
                currentTaskId = uploadApiResult.body()?.taskId.orEmpty()

                if (currentTaskId.isEmpty()) {
                    throw TaskIdRetrievalException(dalriDexRepository.getString(R.string.search_by_image_v2_error_task_id_failed))
                }
                photoEntity = photoEntity.copy(taskId = currentTaskId)
                dalriDexRepository.dao.update(photoEntity)
            } else {
                // Only 429 maps to PaidRateLimiterException; every other failing code, including
                // one left over from a retry, becomes AuthenticationException with the code in its
                // message.
                if(uploadApiResult.code() == 429) {
                    throw PaidRateLimiterException(dalriDexRepository.getString(R.string.search_by_image_v2_error_rate_limiter_exception))
                } else
                    throw AuthenticationException(dalriDexRepository.getString(R.string.search_by_image_v2_error_auth_failed, uploadApiResult.code().toString()))
            }
        }

        // Saves the task id to the record so a later run can resume polling without uploading
        // again.
        photoEntity = photoEntity.copy(state = ProcessingStatus.IN_PROGRESS.toString(), taskId = currentTaskId)
        dalriDexRepository.dao.update(photoEntity)

        delay(dalriDexRepository.pollDelayMs)

        Logger.isLoggable(3)
        // Entities are fetched on the repository's dispatcher with the same session token used for
        // the upload.
        val entitiesResult: MaybeEntitiesOutput =  withContext(dalriDexRepository.dispatcher) {
            dalriDexRepository.fetchEntities(sessionToken, currentTaskId)
        }
        if (Logger.isLoggable(3)) {
            entitiesResult.toString()
        }

        // The state becomes RECOGNIZED even when entitiesResult.error is true; the error flag and
        // message are stored on the record instead, and createdAt is reset to the current time.
        photoEntity = photoEntity.copy(
            state = ProcessingStatus.RECOGNIZED.toString(),
            error = entitiesResult.error,
            message = entitiesResult.message,
            improvementSuggestion = entitiesResult.improvementSuggestion,
            createdAt = System.currentTimeMillis(),
        )

        // A null result or null list gives an empty list, and a null nameEn or description becomes
        // an empty string; each row is linked to this record through dalriDexId.
        val possibleEntities = entitiesResult.result?.possibleEntities?.map { possibleEntity ->
            EntityClassificationEntity(
                entityId = possibleEntity.entityId,
                dalriDexId = photoEntity.id,
                name = possibleEntity.name,
                nameEn = possibleEntity.nameEn.orEmpty(),
                confidence = possibleEntity.confidence,
                description = possibleEntity.description.orEmpty()
            )
        }.orEmpty()

        // The record and its classification rows are passed together to the dao's withTransaction.
        dalriDexRepository.dao.withTransaction(photoEntity, possibleEntities)
        // ReadyState is emitted only after the save, so a collector that reloads from the dao sees
        // the stored results.
        emit(ReadyState)
    }
