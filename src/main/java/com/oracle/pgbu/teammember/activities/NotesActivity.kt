/*
 * Shows a timesheet's notes as HTML in a WebView and lets the user post a new comment to them.
 * onCreate copies the intent extras into fields, then drawActivity binds the views and observes
 * the view model's save-notes and error LiveData. addComment builds a JSON request and calls
 * saveNotesData; when the saveNotesData observer fires, the response body replaces notesData and
 * updateNotes renders it again. updateNotes splits the text into blocks on blank lines and turns
 * tab- or pipe-separated lines into HTML tables. Up navigation finishes this screen and reopens
 * the approvals summary with the approving-as and tab extras.
 */
package com.oracle.pgbu.teammember.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.NotesModel
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This activity is used to view and add team´s comments for timesheet details.
 *
 */
class NotesActivity : TeamMemberActivity() {

   /**
    * approvingAsValue and isFromTab are handed back to the summary screen when the toolbar's up
    * button is pressed.
    */
   private var approvingAsValue: String = ""
   private var isFromTab: String = ""
   private var notesData: String = ""

   private var lastReviewer: String = ""
   private var lastReviewedDate: String = ""
   private var totalHours: String = ""
   private var timesheetStatus: String = ""
   private var startDate: String = ""
   private var endDate: String = ""

   /**
    * These two ids are what addComment puts in the save request to name the timesheet.
    */
   private var timesheetId: String = ""
   private var resourceId: String = ""

   /**
    * The views stay null until drawActivity looks them up, and later code reaches them with !!.
    */
   private var notesList: WebView? = null
   private var toolbar: Toolbar? = null
   private var addCommentText: EditText? = null
   private var addCommentButton: ImageButton? = null

   private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.notes_layout)

      approvalsActionRequiredViewModel =
         ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)

      if (intent != null) {
         // Each extra is asserted with !!, so an intent missing any of these keys throws here.
         approvingAsValue = intent.getStringExtra("approvingAs")!!
         isFromTab = intent.getStringExtra("isFromTab")!!
         notesData = intent.getStringExtra("notes")!!
         timesheetId = intent.getStringExtra("timesheetId")!!
         resourceId = intent.getStringExtra("resourceId")!!

         lastReviewer = intent.getStringExtra("lastReviewer")!!
         lastReviewedDate = intent.getStringExtra("lastReviewedDate")!!
         totalHours = intent.getStringExtra("totalHours")!!
         timesheetStatus = intent.getStringExtra("timsheetStatus")!!
         startDate = intent.getStringExtra("startDate")!!
         endDate = intent.getStringExtra("endDate")!!
      }
      // This runs after the fields are filled because drawActivity renders notesData right away.
      drawActivity()
   }

   /**
    * Draws activity content
    */
   fun drawActivity() {
      toolbar = findViewById(R.id.toolbar)
      setSupportActionBar(toolbar)
      // setSupportActionBar has just set the toolbar, so supportActionBar is not null here.
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      supportActionBar!!.setTitle(R.string.notes_activity_hd)
      notesList = findViewById(R.id.notes_webview) as WebView
      updateNotes(notesData)

      addCommentText = findViewById(R.id.add_comment_text)
      addCommentButton = findViewById(R.id.add_comment_button)
      /**
       * Add comment text listener
       */
      addCommentText!!.addTextChangedListener(object : TextWatcher {
         override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
         }

         // The button image tracks the field: the enabled image whenever text is present, the
         // disabled image once it is cleared.
         override fun afterTextChanged(s: Editable) {
            if (s.isNotEmpty()) { // Switch addCommentButton image
               addCommentButton?.setImageResource(R.drawable.add_comment_button)
            } else {
               addCommentButton?.setImageResource(R.drawable.add_comment_button_dissable)
               // An empty comment leaves nothing unsaved
               if (isActivityDirty()) {
                  resetDirtyActivityFlag()
               }
            }
         }

         override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
         }

      })

      /**
       * Add comment observer
       */
      approvalsActionRequiredViewModel.saveNotesData.observe(this, { response ->
         dismissLoader()
         val notes = ArrayList<NotesModel>()
         val notesModel = NotesModel(
            heading = response.body.toString()
         )
         notes.add(notesModel)
         // The body's string replaces notesData as a whole; the new comment is not appended
         // locally.
         notesData = response.body.toString()
         updateNotes(notesData)
      })
      /**
       * Error handler
       */
      approvalsActionRequiredViewModel.errorHandler.observe(this, { errorResponse ->
         dismissLoader()
         // errorMessage is passed to getText as a resource id, and the leading "" + turns the
         // result into a String for Alert.
         val alert = Alert(context, "" + getText(errorResponse.errorMessage))
         alert.showAlert()
      })

      /**
       * Toolbar listener
       */
      toolbar!!.setNavigationOnClickListener {
         // This finishes the screen, then starts the summary with FLAG_ACTIVITY_CLEAR_TOP so
         // activities above an existing summary instance are cleared.
         this@NotesActivity.finish()
         val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
         intent.putExtra("isFromTab", isFromTab)
         intent.putExtra("approvingAs", approvingAsValue)
         intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
         startActivity(intent)
         onBackPressed()
      }
   }

   /**
    * This function is called when add comment button is clicked
    */
   @Throws(JSONException::class)
   fun addComment(view: View) {
      // The field is emptied before the empty check, so an empty submission only clears the box.
      val addCommentValue = addCommentText!!.text.toString()
      addCommentText!!.setText("")
      if (CommonUtilities.isEmpty(addCommentValue)) {
         return
      }
      // The request looks like
      // {"timesheetRO":[{"resourceId":r,"timeSheetId":t}],"timesheetApproveRejectNotesAction":"updateNotes","resourceIdsApproveRejectNotify":r,"timesheetApprovalLastPeriodId":t,"timesheetNote":text}.
      val timesheetData = JSONObject()
      val timesheetRO = JSONObject()
      val timesheetROArray = JSONArray()
      timesheetRO.put("resourceId", resourceId)
      timesheetRO.put("timeSheetId", timesheetId)
      timesheetROArray.put(timesheetRO)
      timesheetData.put("timesheetRO", timesheetROArray)
      timesheetData.put("timesheetApproveRejectNotesAction", "updateNotes")
      timesheetData.put("resourceIdsApproveRejectNotify", resourceId)
      timesheetData.put("timesheetApprovalLastPeriodId", timesheetId)
      timesheetData.put("timesheetNote", addCommentValue)


      // A request goes out only when the network is up and the login is not demo mode; in demo
      // mode the typed text is already cleared and nothing is sent.
      if (NetworkUtils.networkAvailable()) {
         if (!isDemoModeLogin()) {
            showLoader()
            approvalsActionRequiredViewModel.saveNotesData(timesheetData)

         }
      } else {
         dismissLoader()
         // Offline, the typed comment is put back into the field so it is not lost.
         addCommentText!!.setText(addCommentValue)
         Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
      }
   }

   /**
    * This function is used to update notes
    */
   fun updateNotes(notes: String){
      var html = ""
      // An empty string skips all parsing and loads an empty page.
      if (notes != "") {
         // Only text with a blank line is parsed into blocks; text without one is encoded as a
         // single block at the else branch below.
         if (notes.contains("\n\n")) {
            val formattedNotes = notes.split("\n\n")
            if (formattedNotes.isNotEmpty()) {
               for (i in formattedNotes.indices) {
                  // A block with a tab and without "withdrawal" becomes a table, one row per line
                  // that has a tab.
                  if (formattedNotes[i].contains("\t") && !formattedNotes[i].contains("withdrawal")) {
                     if (formattedNotes[i].contains("\n")) {
                        val items = formattedNotes[i].split("\n")
                        if (items.isNotEmpty()) {
                           // Each table carries its own doctype, head and style, so two tables in
                           // the notes give two such blocks inside html.
                           var out =
                              "</br><!DOCTYPE html><html><head><style>table, th, td{ border: 1px solid black; border-collapse: collapse; " +
                                 "font-family: Calibri; padding: 5px; font-size: 11px; text-align: center;table-layout: auto;}" +
                                 "p, li{ font-family : Calibri; font-size: 11px;}</style></head><body><table>"
                           out += "<tr>"
                           // The width is fixed by the first tab line; for "a\tb\tc" then "x\ty",
                           // columnNumber is 3 and the second row gets one empty cell.
                           var columnNumber = 0
                           for (j in items.indices) {
                              if (items[j].contains("\t") ) {
                                 val columns = items[j].split("\t")
                                 if (columnNumber == 0) {
                                    columnNumber = columns.size
                                 }
                                 if (columns.isNotEmpty()) {
                                    for (k in columns.indices) {
                                       // Each cell is HTML-encoded so characters such as < and &
                                       // show as text.
                                       out += "<td>" + TextUtils.htmlEncode(columns[k]) + "</td>"
                                    }
                                 }
                                 if(columnNumber>columns.size){
                                    // The range runs columnNumber - columns.size times, once per
                                    // missing cell.
                                    for(l in columnNumber-columns.size downTo 1){
                                       out += "<td>" + "" + "</td>"
                                    }
                                 }
                                 out += "</tr>"
                              } else {
                                 // Lines without a tab go straight into html, so they end up above
                                 // the table even if they came after its rows.
                                 html += TextUtils.htmlEncode(items[j]) + "</br>"
                              }
                           }
                           html += out + "</table></br>"
                        }
                     } else {
                        // A tab block with no newline is shown as one encoded paragraph.
                        html += TextUtils.htmlEncode(formattedNotes[i]) + "</br></br>"
                     }
                  } else if (formattedNotes[i].contains("\t|") && formattedNotes[i].contains("withdrawal")) {
                     if (formattedNotes[i].contains("\n")) {
                        val formatedData = formattedNotes[i].split("\n")
                        if (formatedData.isNotEmpty()) {
                           var out =
                              "</br><!DOCTYPE html><html><head><style>table, th, td{ width:100px; border: 1px solid black; border-collapse: collapse; " +
                                 "font-family: Calibri; padding: 5px; font-size: 11px; text-align: center;table-layout: auto;}" +
                                 "p, li{ font-family : Calibri; font-size: 11px;}</style></head><body><table>"
                           out += "<tr>"
                           var columnNumber = 0
                           for (j in formatedData.indices) {
                              if (formatedData[j].contains("|")) {
                                 val columns = formatedData[j].split("|")
                                 if (columnNumber == 0) {
                                    columnNumber = columns.size
                                 }
                                 if (columnNumber > 0) {
                                    // Rows longer than the first pipe row are cut to its width;
                                    // with a width of 2, "a|b|c" gives cells a and b only.
                                    for (k in 0 until minOf(columnNumber, columns.size)) {
                                       out += "<td>" + TextUtils.htmlEncode(columns[k]) + "</td>"
                                    }
                                 }
                                 if (columnNumber > columns.size) {
                                    for (l in columnNumber-columns.size downTo 1) {
                                       out += "<td>" + "" + "</td>"
                                    }
                                 }
                                 out += "</tr>"
                              } else {
                                 // Lines without "|" except the last go above the table; the last
                                 // line is written after the table below.
                                 if (formatedData.size - 1 != j) {
                                    html += TextUtils.htmlEncode(formatedData[j]) + "</br></br>"
                                 }
                              }
                           }
                           // The final line is always appended after the closing table tag,
                           // whatever it contains.
                           html += out + "</table></br>" + TextUtils.htmlEncode(formatedData[formatedData.size - 1]) + "</br>"
                        }
                     } else {
                        html += TextUtils.htmlEncode(formattedNotes[i]) + "</br></br>"
                     }
                  } else {
                     // Any other block is encoded, its single newlines become line breaks, and two
                     // breaks separate it from the next block.
                     html += TextUtils.htmlEncode(formattedNotes[i]).replace("\n", "</br>") + "</br></br>"
                  }
               }
            }
            // loadData reads the text as a URL: "%" and the "#" of character references such
            // as "&#39;" are escaped, or the page would stop at the "#".
            notesList!!.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8")
         } else {
            // Without parsing, newlines are not turned into breaks, so the WebView shows them as
            // spaces; the same % and # escaping is still needed.
            notesList!!.loadData(TextUtils.htmlEncode(notes).replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8")
         }
      } else {
         // An empty string has nothing to escape, so it is passed as it stands.
         notesList!!.loadData(notes, "text/html", "UTF-8")
      }

   }

}
