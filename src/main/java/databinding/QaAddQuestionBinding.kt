package databinding

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/** Views of the qa_add_question layout. */
class QaAddQuestionBinding(
    val root: MotionLayout,
    val citationsDescription: TextView,
    val errorsMessage: TextView,
    val examplesQuestionList: LinearLayout,
    val microphoneButton: Button,
    val motionLayout: MotionLayout,
    val questionInput: EditText,
    val questionParams: ScrollView,
    val result: TextView,
    val retryButton: MaterialButton,
    val rewardedOk: MaterialButton,
    val searchResultsList: RecyclerView,
    val sendButton: Button,
    val shareButton: Button,
    val submittedQuestion: TextView,
    val thumbDown: MaterialButton,
    val thumbUp: MaterialButton
)
