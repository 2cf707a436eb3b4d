/*
 * Lets the user add a code value and description to a code type and then returns to
 * ApprovalsCodeListActivity. onCreate reads the intent extras first, and drawActivity then wires
 * up the toolbar and fields. onCreateOptionsMenu keeps the save item hidden, and the text watcher
 * shows it only once the code field holds non-blank text. Choosing save checks the length limit,
 * then either goes straight back (demo login) or calls the save API off the main thread. On
 * success it goes back with the same codeTypeId, overrideItemsData and position extras it
 * received.
 */
package com.oracle.pgbu.teammember.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import java.text.MessageFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddCodesActivity : TeamMemberActivity() {

    private var toolbar: Toolbar? = null
    /**
     * Set up as a flag but never read or written elsewhere in this class; save visibility is
     * driven by the text watcher instead.
     */
    var enableSave: Boolean = false
    private var save: MenuItem? = null

    var codeTypeId: String = ""
    private var position: Int = 0
    var codeValue: EditText? = null
    var codeDescriptionValue: EditText? = null

    var restResponse: Deferred<RestResponse>? = null
    private var overrideItemsData: ApprovalsDetailsFinalModel? = null
    private var maxCodeLength: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_codes)
        // A missing extra becomes the literal string "null" here, because a nullable value's
        // toString() never returns null.
        codeTypeId = intent.getStringExtra("codeTypeId").toString()
        overrideItemsData = intent.getSerializableExtra("overrideItemsData") as ApprovalsDetailsFinalModel?
        position = intent.getIntExtra("position",0)

        // This must be a numeric string, since onOptionsItemSelected parses it with toInt() before
        // every save.
        maxCodeLength = intent.getStringExtra("maxCodeLength").toString()


        drawActivity()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_item_layout, menu)
        // Only save is relevant on this screen; it starts hidden so an empty code cannot be
        // submitted.
        menu!!.findItem(R.id.notification).isVisible = false
        menu.findItem(R.id.home).isVisible = false
        save = menu.findItem(R.id.save)
        if (save != null) {
            save!!.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Draw Page works
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.menuToolBar)
        setSupportActionBar(toolbar)

        codeValue = findViewById(R.id.codeVal)
        codeDescriptionValue = findViewById(R.id.codeDescVal)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.codes)
        codeTypeId = intent.getStringExtra("codeTypeId").toString()
        toolbar!!.setNavigationOnClickListener { finish() }

        codeValue!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {        }   override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Visibility follows the trimmed text. For example, "  " trims to length 0 and
                // hides save, while "A1" shows it. The null check matters because the menu may not
                // be created yet when text first changes.
                if (save != null) save?.isVisible =  s.toString().trim().length > 0
            }

            override fun afterTextChanged(s: Editable) {        }
        })

    }



    /**
     * Overridden Selected menu work
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {   //call the save api
            val code = codeValue?.text.toString()
            val description = codeDescriptionValue?.text.toString()


            // The check uses the untrimmed length. With maxCodeLength "20", a 21-character code
            // shows the error with 20 filled into the message, and nothing is saved.
            if(code.length>maxCodeLength.toInt()){  //validation for max code length
                Alert(context, MessageFormat.format(getText(R.string.MAX_LENGTH_ERROR).toString(), maxCodeLength)).showAlert()
            }else if(isDemoModeLogin()){

                //demo login skips the save api
                val intent = Intent(context, ApprovalsCodeListActivity::class.java)
                intent.putExtra("codeTypeId", codeTypeId)
                intent.putExtra("overrideItemsData",overrideItemsData)
                intent.putExtra("position",position)
                // If ApprovalsCodeListActivity is already in the back stack, the activities above
                // it are removed and that instance receives these extras.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }else{
                callCodesSaveApi(code,description,codeTypeId)
            }
        }
        // The super result is returned for every item, including save, after the branch above has
        // run.
        return super.onOptionsItemSelected(item)
    }


    /**
     * This function used to call the Approvals Codes save API
     */

    private fun callCodesSaveApi( code: String,  description: String,   codeTypeId: String) {

        // The coroutine starts on Main so showLoader and the UI work run on the UI thread, while
        // the request below runs on IO.
        CoroutineScope(Dispatchers.Main).launch {

            showLoader()
            withContext(Dispatchers.IO) {
                // The Deferred is kept in the field and awaited right away, so the request runs to
                // completion before its status is checked.
                restResponse = async {
                    WebServiceRestRequest.getInstance()!!
                        .callApprovalsCodesSaveApi(codeTypeId,code,description)
                }
                val restResponse = restResponse?.await()!!
                restResponse.toString()

                if (restResponse.status === RestResponse.REQUEST_STATUS.SUCCESS) {
                    dismissLoader()
                    withContext(Dispatchers.Main) {

                        val intent = Intent(context, ApprovalsCodeListActivity::class.java)
                        intent.putExtra("codeTypeId", codeTypeId)
                        intent.putExtra("overrideItemsData",overrideItemsData)
                        intent.putExtra("position",position)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        context.startActivity(intent)
                        finish()
                    }
                } else if (restResponse.status === RestResponse.REQUEST_STATUS.FAILURE || restResponse.status === RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        Alert(
                            context,
                            (getText(restResponse.errorMessage).toString() + "")
                        ).showAlert()
                    }
                } else {
                    // Any other status only removes the loader and shows no message, so the user
                    // stays on this screen.
                    withContext(Dispatchers.Main) { dismissLoader() }
                }
            }

        }
    }

}
