/*
 * Shows a searchable list of codes for one pending approval field, lets the user check one, and
 * writes that choice into a shared approvals model before returning to the override screen.
 * onCreate reads the code type id, the model and a row position from the intent, then drawActivity
 * wires the toolbar, the list and the search field. onResume runs callCodesApi every time the
 * screen comes back, and populateList rebuilds the visible list from codesList whenever the search
 * text changes. On save, the checked code goes into updateListItems[position] and
 * prepareOverrideSaveData, which finds the rows with the matching transaction id, sets their
 * override field, records the field name and appends a summary row. The changed model is then sent
 * to OverrideActivity with FLAG_ACTIVITY_CLEAR_TOP. canEdit must be set before the options menu is
 * built, or the add-code item stays hidden.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.CodesAdapter

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.CodesListModel
import com.oracle.pgbu.teammember.model.OverrideItemsModel
import com.oracle.pgbu.teammember.utils.NetworkUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The NotifyDataSetChanged suppression covers the full-list refreshes in drawActivity and
 * populateList, which redraw every row rather than reporting item-level changes.
 */
@SuppressLint("MissingSuperCall", "NotifyDataSetChanged")
class ApprovalsCodeListActivity: TeamMemberActivity(), SearchView.OnQueryTextListener {

    /**
     * Stays null until drawActivity looks it up, so later code reaches it through safe calls.
     */
    internal var recyclerViewCodesItemsList: RecyclerView? = null
    /**
     * Replaced by a new CodesAdapter on every populateList call, so any reference taken before a
     * filter change points to an adapter that is no longer attached. The save action always reads
     * the checked item from whichever adapter is current.
     */
    internal var codesListAdapter: CodesAdapter? = null
    /**
     * Holds the full, unfiltered codes. drawActivity's first adapter wraps this same list object.
     * When the query is empty, populateList makes filteredCodesList this very object rather than a
     * copy. Replacing it through setCodesList does not touch the adapter until populateList runs
     * again.
     */
    internal var codesList : ArrayList<CodesListModel> = java.util.ArrayList()
    /**
     * Rebuilt from scratch on each populateList call. Once a non-empty query has been applied, it
     * holds only the matching items.
     */
    private var filteredCodesList : ArrayList<CodesListModel> = ArrayList()
    /**
     * Shown only when a non-empty search matches nothing. Its text is set to the no-codes message
     * at that point.
     */
    private var noResults: TextView? = null
    /**
     * populateList hides this view in every branch, so filtering never shows it.
     */
    private var noTasksToView: TextView? = null
    /**
     * Filled from the intent with toString() on a nullable extra. When the extra is absent this
     * holds the four-letter text "null", not an empty string. It is forwarded unchanged to
     * AddCodesActivity.
     */
    private var codeTypeId: String = ""
    /**
     * Lowercased by onQueryTextChange before it is stored. Null means no filter is applied.
     */
    private var searchQueryText: String? = null
    private var save: MenuItem?=null
    /**
     * Index into overrideItemsData.updateListItems for the row being edited. It defaults to 0 when
     * the intent carries no position.
     */
    private var position = 0
    private var searchView: SearchView? = null
    private var cancel: TextView? = null
    /**
     * Looked up only when the switch-project action is chosen, so cancelSearch's safe calls hide
     * nothing before that first lookup.
     */
    private var searchBar: LinearLayout? = null
    /**
     * Read once in onCreateOptionsMenu to decide whether the add-code item is shown. Changing it
     * afterwards has no effect on the visible menu until the menu is created again.
     */
    internal var canEdit = false
    private var searchBarListDivider: View? = null
    private var toolbar: Toolbar? = null
    /**
     * Deserialized from the intent and mutated in place by the save action. The same object is
     * then passed to AddCodesActivity or OverrideActivity.
     */
    var overrideItemsData: ApprovalsDetailsFinalModel? = null
    var addCodeValue: MenuItem? = null
    /**
     * Forwarded unchanged to AddCodesActivity. This class only reads it.
     */
    var maxCodeLength = ""
    /**
     * Stored and returned through getRestResponse and setRestResponse. Nothing in this class
     * awaits it.
     */
    internal var restResponse: Deferred<RestResponse>? = null

    /**
     * The layout must be set before drawActivity, because drawActivity finds every view by id. The
     * extras are read first so the fields are ready before the screen is wired. The codes
     * themselves are not requested here: onResume does that, and it runs right after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approvals_codes_list)
        // getStringExtra gives null for a missing key, and Kotlin's toString on a null reference
        // yields the text "null".
        codeTypeId = intent.getStringExtra("codeTypeId").toString()
        // The cast is to a nullable type, so a missing extra gives null here instead of a cast
        // failure.
        overrideItemsData = intent.getSerializableExtra("overrideItemsData") as ApprovalsDetailsFinalModel?
        position = intent.getIntExtra("position", 0)
        // Runs after setContentView and after all extras are read, so the views and the fields it
        // relies on are both in place.
        drawActivity()
    }

    /**
     * The menu is built from the shared common_menu resource, and each item this screen uses is
     * switched on here. The switch-project item opens the search bar, the add-code item depends on
     * canEdit at the moment the menu is built, and save is always shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.common_menu, menu)
        // On this screen this item does not switch projects: onOptionsItemSelected uses it to
        // reveal the search bar and its divider.
        menu?.findItem(R.id.action_switch_project)?.isVisible = true
        addCodeValue = menu?.findItem(R.id.action_add_code_value)
        // Example: if canEdit is false when the menu is inflated, the add-code item stays hidden
        // even if setCanEdit(true) is called later.
        addCodeValue?.isVisible = canEdit
        save = menu?.findItem(R.id.action_save)
        save?.isVisible = true
        // Returning the base class result lets the parent decide whether the menu is displayed.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Order matters here. The adapter is bound to the still-empty codesList before any data
     * arrives. setupSearchView must run before the listener is attached, because it is what
     * assigns searchView. The cancel button and the query listener are wired last.
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.codes_list_header)
        noResults = findViewById<View>(R.id.noResult) as TextView
        noTasksToView = findViewById<View>(R.id.tv_noTasksView) as TextView
        recyclerViewCodesItemsList = findViewById(R.id.codes_recyclerView)
        // A vertical list, not reversed, so the first code appears at the top.
        recyclerViewCodesItemsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Binds the adapter to the codesList object itself. Items added to that list later become
        // visible after a notify call.
        codesListAdapter = CodesAdapter(context, codesList)
        recyclerViewCodesItemsList?.adapter = codesListAdapter
        // Forces an immediate full redraw of the freshly bound, possibly empty list.
        codesListAdapter!!.notifyDataSetChanged()
        // The back arrow closes this screen without saving. overrideItemsData is left as it was on
        // this screen.
        toolbar!!.setNavigationOnClickListener { finish() }
        // Must come before the listener is set on searchView, since searchView is assigned inside
        // this call.
        setupSearchView()
        cancel = findViewById(R.id.cancelButton)
        // The cancel button clears the query, restores the full list and hides the search bar.
        cancel?.setOnClickListener { cancelSearch() }
        // Routes every text change to onQueryTextChange in this class, which filters on each
        // keystroke.
        searchView?.setOnQueryTextListener(this)
    }

    /**
     * To view search input item in UI
     */
    private fun setupSearchView() {
        // The system SearchManager supplies the searchable configuration that is attached to the
        // view further down.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = findViewById(R.id.search_view)
        // setMaxWidth takes pixels, so the on-screen width of 850 varies with screen density.
        searchView!!.maxWidth = 850
        // Finds the magnifier icon inside the appcompat SearchView and gives it a spoken
        // description for accessibility services.
        val searchViewIcon = searchView!!.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        val contentDescription = (getText(R.string.search_tap_here_to_open_search_view))
        searchViewIcon.contentDescription = contentDescription
        // Looks up the searchable configuration declared for this activity's own component name.
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        // With iconified-by-default off, the search field is shown expanded rather than collapsed
        // behind the icon.
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = (getText(R.string.search))
    }

    /**
     * Calls RO code API to show list of Codes
     */
    private fun callCodesApi() {
        // The network is checked before any coroutine starts. When offline, only a short toast
        // appears, no request is made, and the list keeps whatever it already holds.
        if (NetworkUtils.networkAvailable()) {
            // showLoader runs on the main thread first, then requestCodes runs on the IO
            // dispatcher. The launch returns at once, so callCodesApi never blocks onResume.
            CoroutineScope(Dispatchers.Main).launch {
                showLoader()
                // withContext suspends the main-thread coroutine until requestCodes returns. Any
                // code placed after this block would run on the main thread again.
                withContext(Dispatchers.IO) {
                    // The activity itself is passed to requestCodes as its argument.
                    requestCodes(this@ApprovalsCodeListActivity)
                }
            }
        } else {
            Toast.makeText(this.context, R.string.tv_network_not_available, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles three actions from the shared menu: reveal the search bar, open the add-code screen,
     * or save the checked code. Every path ends by delegating to the base class, so the home item
     * and any other item are still handled there.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_switch_project -> {
                // The search bar and its divider are looked up only on this first use.
                // cancelSearch relies on these fields being set in order to hide them again.
                searchBar = findViewById(R.id.search_bar)
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = findViewById(R.id.search_bar_list_divider)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
            // This activity stays on the back stack while AddCodesActivity is open. When the user
            // comes back, onResume calls callCodesApi again, so the list is fetched anew.
            R.id.action_add_code_value -> {
                val addCodes = Intent(this@ApprovalsCodeListActivity.context, AddCodesActivity::class.java)
                addCodes.putExtra("codeTypeId", codeTypeId)
                addCodes.putExtra("overrideItemsData", overrideItemsData)
                addCodes.putExtra("position", position)
                addCodes.putExtra("maxCodeLength", maxCodeLength)
                this@ApprovalsCodeListActivity.context.startActivity(addCodes)
            }

            // Save takes effect only when the adapter reports a checked item. With nothing
            // checked, the only effect is the modifiedItems call on the line below.
            R.id.action_save -> {
                // This call comes before the null check, so it runs even when no code is checked.
                OverrideActivity().modifiedItems(true)
                // Reads from the adapter built by the latest populateList, so only items in the
                // current filtered view can be the checked one.
                val itemDataValue = codesListAdapter?.getCheckedItemData()
                if(itemDataValue != null){
                    // The list row receives the code's short name, while the override fields set
                    // by prepareOverrideSaveData receive the code's full name. Example: with
                    // position 2, the third entry of updateListItems gets the short name.
                    overrideItemsData!!.updateListItems[position].updatedItemNewValue = itemDataValue.codeShortName!!
                    // The row's pendingItemName picks which override field is written, and its
                    // transactionId picks which model rows are updated. The code id is passed for
                    // the activity-code case.
                    prepareOverrideSaveData(
                        overrideItemsData!!,
                        itemDataValue.codeName!!,
                        overrideItemsData!!.updateListItems[position].pendingItemName,
                        overrideItemsData!!.updateListItems[position].transactionId,
                        overrideItemsData!!.updateListItems[position].stepName!!,
                        itemDataValue.codeId!!
                    )
                    // Update the overridden data and navigate to the override screen
                    val mMenuIntent = Intent(context, OverrideActivity::class.java)
                    // Carries the same model object, now holding the new override values and
                    // summary rows, to the override screen.
                    mMenuIntent.putExtra("overrideItemsData", overrideItemsData)
                    // Tells the override screen that the model has been modified.
                    mMenuIntent.putExtra("isModified",true)
                    // If OverrideActivity is already on the back stack, FLAG_ACTIVITY_CLEAR_TOP
                    // removes every activity above it, this one included, so the user lands back
                    // on that screen.
                    mMenuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The screen is started through a safe call on context.
                    context?.startActivity(mMenuIntent)
                }
            }

        }
        // The base class result is returned even for the three actions handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Values to be saved for override API
     */
    private fun prepareOverrideSaveData(
        overrideItemsData: ApprovalsDetailsFinalModel,
        codeName: String?,
        pendingValue: String,
        transactionId: String,
        stepName: String,
        codeId: String
    ) {
        // pendingValue picks the field and transactionId picks the row. All six lists are scanned
        // in turn, and some field names occur in more than one list, for example
        // pendingPercentComplete in the step and activity lists. A transaction id found in several
        // lists is therefore updated in each. The loops never stop early, so every matching row is
        // changed, and each change appends its own summary row to updatedOverrideListItems.
        if (overrideItemsData.stepUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.stepUpdateROList.size) {
                // The field name is tested inside the loop for every row. A pendingValue this
                // block does not know leaves the step list untouched.
                if (pendingValue == "pendingPercentComplete") {
                    // The String? equals extension returns false for a null row id, because the
                    // argument here is a non-null String, so rows without a transaction id never
                    // match.
                    if (overrideItemsData.stepUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // The chosen code's full name becomes the step's override percent
                        // complete.
                        overrideItemsData.stepUpdateROList[j].overridePercentComplete =
                            codeName
                        // The contains check keeps each field name in modifiedFields only once,
                        // however often the same field is saved.
                        if (!overrideItemsData.stepUpdateROList[j].modifiedFields.contains("overridePercentComplete")) overrideItemsData.stepUpdateROList[j].modifiedFields.add(
                            "overridePercentComplete"
                        )
                        // The summary row holds a fixed label, the pending value, the new override
                        // value, the activity step name and the transaction id. The !! operators
                        // require the pending and override values to be present. Saving the same
                        // field twice appends two rows.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Step % complete", overrideItemsData.stepUpdateROList[j].pendingPercentComplete!!,
                                overrideItemsData.stepUpdateROList[j].overridePercentComplete!!, overrideItemsData.stepUpdateROList[j].activityStepName,
                                overrideItemsData.stepUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingStepName") {
                    // Same matching rule as above, applied to the step-name field.
                    if (overrideItemsData.stepUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // The step's override name is replaced by the chosen code's full name.
                        overrideItemsData.stepUpdateROList[j].overrideStepName = codeName
                        // The field name is recorded once per row, however often the step name is
                        // saved.
                        if (!overrideItemsData.stepUpdateROList[j].modifiedFields.contains("overrideStepName")) overrideItemsData.stepUpdateROList[j].modifiedFields.add(
                            "overrideStepName"
                        )
                        // Same row layout as the percent-complete case, with the label "Step Name"
                        // and the step's pending and override names.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Step Name", overrideItemsData.stepUpdateROList[j].pendingStepName!!,
                                overrideItemsData.stepUpdateROList[j].overrideStepName!!, overrideItemsData.stepUpdateROList[j].activityStepName,
                                overrideItemsData.stepUpdateROList[j].transactionId!!
                            )
                        )
                    }
                }

            }
        }



        // Activity codes are the only case that stores both a code id and a code name. The summary
        // row's label comes from the row's activityCodeType instead of a fixed text.
        if (overrideItemsData.activityCodeUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.activityCodeUpdateROList.size) {
                // Only the activity-code field is handled here. Any other pendingValue skips this
                // list.
                if (pendingValue == "pendingActivityCodeName") {
                    // A null row id never equals the non-null transactionId argument.
                    if (overrideItemsData.activityCodeUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // An empty codeId leaves the previous override id in place while the name
                        // is still overwritten. Example: codeId "" with codeName "Phase 2" changes
                        // only the name, yet both field names are still recorded below.
                        if (codeId != null && codeId != "") {
                            overrideItemsData.activityCodeUpdateROList[j].overrideActivityCodeId =
                                codeId
                        }
                        // The name is assigned whether or not the id was updated.
                        overrideItemsData.activityCodeUpdateROList[j].overrideActivityCodeName =
                            codeName
                        // The name field is recorded once per row.
                        if (!overrideItemsData.activityCodeUpdateROList[j].modifiedFields.contains(
                                "overrideActivityCodeName"
                            )
                        ) overrideItemsData.activityCodeUpdateROList[j].modifiedFields.add(
                            "overrideActivityCodeName"
                        )
                        // The id field is recorded even when the id itself was not changed above.
                        if (!overrideItemsData.activityCodeUpdateROList[j].modifiedFields.contains(
                                "overrideActivityCodeId"
                            )
                        ) overrideItemsData.activityCodeUpdateROList[j].modifiedFields.add(
                            "overrideActivityCodeId"
                        )
                        // Unlike the step rows, the fourth argument is empty. The override name is
                        // passed without !!, so a null name reaches the summary row as null.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.activityCodeUpdateROList[j].activityCodeType!!,
                                overrideItemsData.activityCodeUpdateROList[j].pendingActivityCodeName!!,
                                overrideItemsData.activityCodeUpdateROList[j].overrideActivityCodeName,
                                "",
                                overrideItemsData.activityCodeUpdateROList[j].transactionId!!
                            )
                        )
                    }
                }
            }
        }

        // User-defined values take four forms: integer, text, start date and a colour type. The
        // integer, text and colour forms treat an empty or "None" choice as clearing the override,
        // set offSet to a fixed value and record "offSet" as a modified field.
        if (overrideItemsData.userDefinedValueUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.userDefinedValueUpdateROList.size) {
                // The integer form converts an empty choice into a null override.
                if (pendingValue == "pendingUdfInteger") {
                    // A null row id never equals the non-null transactionId argument.
                    if (overrideItemsData.userDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // Example: codeName "" stores null, while codeName "12" stores "12".
                        if (codeName == "") {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfInteger =
                                null
                        } else {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfInteger =
                                codeName
                        }
                        // The integer field name is recorded once per row.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfInteger"
                            )
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfInteger"
                        )
                        // "offSet" is recorded only when the choice is empty or null. A real value
                        // leaves modifiedFields without it.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && (codeName == "" || codeName == null)
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // Only the empty string sets offSet to "2" in this branch. A null codeName
                        // adds the field name above but leaves offSet as it was.
                        if (codeName == "") {
                            overrideItemsData.userDefinedValueUpdateROList[j].offSet =
                                "2"
                        }
                        // The pending and override integers are passed without !!, so the row can
                        // carry a null override after a clearing choice.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.userDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.userDefinedValueUpdateROList[j].pendingUdfInteger,
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfInteger,
                                "",
                                overrideItemsData.userDefinedValueUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingUdfText") {
                    // The text form follows the integer form, but both empty and null choices set
                    // offSet, and the value used is "6".
                    if (overrideItemsData.userDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // An empty choice becomes a null override, and any other value is stored
                        // as is.
                        if (codeName == "") {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                null
                        } else {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                codeName
                        }
                        // The text field name is recorded once per row.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfText"
                            )
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfText"
                        )
                        // "offSet" is recorded only for an empty or null choice.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && (codeName == "" || codeName == null)
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // Unlike the integer case above, null also sets offSet here.
                        if (codeName == "" || codeName == null) {
                            overrideItemsData.userDefinedValueUpdateROList[j].offSet =
                                "6"
                        }
                        // The pending and override texts are passed without !!, so the row can
                        // hold null.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.userDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.userDefinedValueUpdateROList[j].pendingUdfText,
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText,
                                "",
                                overrideItemsData.userDefinedValueUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingUdfStartDate") {
                    // The start-date form has no clearing rule: the chosen name is stored directly
                    // as the override date.
                    if (overrideItemsData.userDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // The chosen name is stored unchanged as the override start date.
                        overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfStartDate =
                            codeName
                        // The start-date field name is recorded once per row.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfStartDate"
                            )
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfStartDate"
                        )
                        // Both dates go through !!, so this row needs a pending start date and a
                        // non-null choice.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.userDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.userDefinedValueUpdateROList[j].pendingUdfStartDate!!,
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfStartDate!!,
                                "",
                                overrideItemsData.userDefinedValueUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingUDFRAGType") {
                    // The colour form compares codeName with the literal "None" rather than the
                    // empty string to decide whether to clear the override.
                    if (overrideItemsData.userDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // "None" stores a null colour, and any other name is stored as given.
                        if (codeName == "None") {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUDFRAGType =
                                null
                        } else {
                            overrideItemsData.userDefinedValueUpdateROList[j].overrideUDFRAGType =
                                codeName
                        }
                        // The field recorded here is "overrideUdfText", not a colour field,
                        // because the colour ends up encoded in overrideUdfText by the when block
                        // below.
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfText"
                            )
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfText"
                        )
                        // "offSet" is recorded only when the choice is "None".
                        if (!overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && codeName == "None"
                        ) overrideItemsData.userDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // A "None" choice sets offSet to "4".
                        if (codeName == "None") {
                            overrideItemsData.userDefinedValueUpdateROList[j].offSet =
                                "4"
                        }

                        // Translates the colour name just stored into the text kept in
                        // overrideUdfText. Example: "Red" gives "UDF_G1" and "Green" gives
                        // "UDF_G3". A name outside the listed colours leaves overrideUdfText
                        // unchanged.
                        when (overrideItemsData.userDefinedValueUpdateROList[j].overrideUDFRAGType) {
                            "Yellow" -> {
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G2"
                            }
                            "Red" -> {
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G1"
                            }
                            "Blue" -> {
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G4"
                            }
                            "None" -> {
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                    ""
                            }
                            "Green" -> {
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G3"
                            }
                        }
                        // This row shows the colour names themselves, pending and override, rather
                        // than the mapped text. After a "None" choice the override is null.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.userDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.userDefinedValueUpdateROList[j].pendingUDFRAGType,
                                overrideItemsData.userDefinedValueUpdateROList[j].overrideUDFRAGType,
                                "",
                                overrideItemsData.userDefinedValueUpdateROList[j].transactionId!!
                            )
                        )
                    }
                }
            }
        }

        // Activity updates cover fourteen fields, and each branch does the same three steps: store
        // codeName as the override, record the field name once, and append a summary row with a
        // fixed label. Every row passes the pending and override values through !!, so both must
        // be non-null.
        if (overrideItemsData.activityUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.activityUpdateROList.size) {
                // pendingActualStart also appears in the assignment list further down, where the
                // label is the same.
                if (pendingValue == "pendingActualStart") {
                    // A null row id never equals the non-null transactionId argument, so such rows
                    // are skipped.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // The chosen code's name is stored unchanged as the override actual start.
                        overrideItemsData.activityUpdateROList[j].overrideActualStart =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideActualStart"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideActualStart"
                        )
                        // The fourth argument is empty for every activity-level row.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Start",
                                overrideItemsData.activityUpdateROList[j].pendingActualStart!!,
                                overrideItemsData.activityUpdateROList[j].overrideActualStart!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingActualFinish") {
                    // Same steps for the actual finish field, which the assignment list also
                    // handles.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideActualFinish =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideActualFinish"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideActualFinish"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Finish",
                                overrideItemsData.activityUpdateROList[j].pendingActualFinish!!,
                                overrideItemsData.activityUpdateROList[j].overrideActualFinish!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingExpectedFinish") {
                    // The expected finish field exists only in this list.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideExpectedFinish =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideExpectedFinish"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideExpectedFinish"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Expected Finish",
                                overrideItemsData.activityUpdateROList[j].pendingExpectedFinish!!,
                                overrideItemsData.activityUpdateROList[j].overrideExpectedFinish!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingPercentComplete") {
                    // pendingPercentComplete also matched in the step block, so a transaction id
                    // present in both lists updates both and adds two rows, labelled "Step %
                    // complete" and "Percentage Complete".
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overridePercentComplete =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overridePercentComplete"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overridePercentComplete"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Percentage Complete",
                                overrideItemsData.activityUpdateROList[j].pendingPercentComplete!!,
                                overrideItemsData.activityUpdateROList[j].overridePercentComplete!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingRemainingDuration") {
                    // The assignment list handles the same field name under the label "Remaining
                    // Duration", with a capital D.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideRemainingDuration =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingDuration"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideRemainingDuration"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining duration",
                                overrideItemsData.activityUpdateROList[j].pendingRemainingDuration!!,
                                overrideItemsData.activityUpdateROList[j].overrideRemainingDuration!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingActualLaborUnits") {
                    // Actual labor units: same store, record and append steps as the other
                    // activity fields.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideActualLaborUnits =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideActualLaborUnits"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideActualLaborUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Labour Unit",
                                overrideItemsData.activityUpdateROList[j].pendingActualLaborUnits!!,
                                overrideItemsData.activityUpdateROList[j].overrideActualLaborUnits!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingActualNonLaborUnits") {
                    // Actual non-labor units, handled like the labor-units branch above.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideActualNonLaborUnits =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideActualNonLaborUnits"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideActualNonLaborUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Non Labour Unit",
                                overrideItemsData.activityUpdateROList[j].pendingActualNonLaborUnits!!,
                                overrideItemsData.activityUpdateROList[j].overrideActualNonLaborUnits!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingActualUnits") {
                    // pendingActualUnits is also handled in the assignment list, with the same
                    // "Actual Units" label.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideActualUnits =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideActualUnits"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideActualUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Units",
                                overrideItemsData.activityUpdateROList[j].pendingActualUnits!!,
                                overrideItemsData.activityUpdateROList[j].overrideActualUnits!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingRemainingLaborUnits") {
                    // Remaining labor units: same store, record and append steps.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideRemainingLaborUnits =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingLaborUnits"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideRemainingLaborUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Labour Unit",
                                overrideItemsData.activityUpdateROList[j].pendingRemainingLaborUnits!!,
                                overrideItemsData.activityUpdateROList[j].overrideRemainingLaborUnits!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingRemainingNonLaborUnits") {
                    // Remaining non-labor units, handled like the remaining labor units branch.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideRemainingNonLaborUnits =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingNonLaborUnits"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideRemainingNonLaborUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining non Labour Unit",
                                overrideItemsData.activityUpdateROList[j].pendingRemainingNonLaborUnits!!,
                                overrideItemsData.activityUpdateROList[j].overrideRemainingNonLaborUnits!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingSuspendDate") {
                    // The suspend date is stored as the code's name, with no date parsing here.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideSuspendDate =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideSuspendDate"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideSuspendDate"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Suspend Date",
                                overrideItemsData.activityUpdateROList[j].pendingSuspendDate!!,
                                overrideItemsData.activityUpdateROList[j].overrideSuspendDate!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingResumeDate") {
                    // The resume date is stored the same way as the suspend date.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideResumeDate =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideResumeDate"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideResumeDate"
                        )

                        // Appended last, after the field name has been recorded, like every other
                        // branch.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Resume Date",
                                overrideItemsData.activityUpdateROList[j].pendingResumeDate!!,
                                overrideItemsData.activityUpdateROList[j].overrideResumeDate!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingConstraintType") {
                    // The constraint type takes the chosen code's full name as its override value.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideConstraintType =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideConstraintType"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideConstraintType"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Primary Constraint Type",
                                overrideItemsData.activityUpdateROList[j].pendingConstraintType!!,
                                overrideItemsData.activityUpdateROList[j].overrideConstraintType!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )
                    }
                } else if (pendingValue == "pendingConstraintDate") {
                    // The constraint date is stored as the chosen name, with no parsing.
                    if (overrideItemsData.activityUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.activityUpdateROList[j].overrideConstraintDate =
                            codeName
                        if (!overrideItemsData.activityUpdateROList[j].modifiedFields.contains(
                                "overrideConstraintDate"
                            )
                        ) overrideItemsData.activityUpdateROList[j].modifiedFields.add(
                            "overrideConstraintDate"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Primary Constraint Date",
                                overrideItemsData.activityUpdateROList[j].pendingConstraintDate!!,
                                overrideItemsData.activityUpdateROList[j].overrideConstraintDate!!,
                                "",
                                overrideItemsData.activityUpdateROList[j].transactionId!!
                            )
                        )

                    }
                }
            }
        }

        // Step-level user-defined values repeat the four forms of the user-defined block above.
        // Since the same field names match both lists, a transaction id present in both is updated
        // twice.
        if (overrideItemsData.stepUserDefinedValueUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.stepUserDefinedValueUpdateROList.size) {
                // Only the integer, text, start-date and colour forms are handled for step-level
                // values.
                if (pendingValue == "pendingUdfInteger") {
                    // A null row id never equals the non-null transactionId argument.
                    if (overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // An empty choice becomes a null override.
                        if (codeName == "") {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfInteger =
                                null
                        } else {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfInteger =
                                codeName
                        }
                        // The integer field name is recorded once per row.
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfInteger"
                            )
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfInteger"
                        )
                        // "offSet" is recorded only for an empty or null choice.
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && (codeName == "" || codeName == null)
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // Here both empty and null set offSet to "2", unlike the earlier integer
                        // branch, where only the empty string did.
                        if (codeName == "" || codeName == null) {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].offSet =
                                "2"
                        }
                        // The pending and override integers are passed without !!.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].pendingUdfInteger,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfInteger,
                                "",
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingUdfText") {
                    // The text form for step-level values, following the same pattern as the
                    // earlier text form.
                    if (overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // An empty choice becomes a null override.
                        if (codeName == "") {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                null
                        } else {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                codeName
                        }
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfText"
                            )
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfText"
                        )
                        // "offSet" is recorded only for an empty or null choice.
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && (codeName == "" || codeName == null)
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // An empty or null choice sets offSet to "6".
                        if (codeName == "" || codeName == null) {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].offSet =
                                "6"
                        }
                        // Pending and override texts go in without !!, so either may be null.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].pendingUdfText,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText,
                                "",
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingUdfStartDate") {
                    // Step start date: the name is stored with no clearing rule.
                    if (overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfStartDate =
                            codeName
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfStartDate"
                            )
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfStartDate"
                        )
                        // Both dates pass through !!, so each must be present.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].pendingUdfStartDate!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfStartDate!!,
                                "",
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingUDFRAGType") {
                    // The colour form for step-level values uses the same "None" rule and the same
                    // colour-to-text mapping.
                    if (overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        // "None" stores a null colour.
                        if (codeName == "None") {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUDFRAGType =
                                null
                        } else {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUDFRAGType =
                                codeName
                        }
                        // The colour is carried in overrideUdfText, so that is the field name
                        // recorded.
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "overrideUdfText"
                            )
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "overrideUdfText"
                        )
                        // "offSet" is recorded only when the choice is "None".
                        if (!overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.contains(
                                "offSet"
                            ) && codeName == "None"
                        ) overrideItemsData.stepUserDefinedValueUpdateROList[j].modifiedFields.add(
                            "offSet"
                        )
                        // A "None" choice sets offSet to "4".
                        if (codeName == "None") {
                            overrideItemsData.stepUserDefinedValueUpdateROList[j].offSet =
                                "4"
                        }

                        // Same mapping as the user-defined block: "Yellow" gives "UDF_G2" and
                        // "Blue" gives "UDF_G4".
                        when (overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUDFRAGType) {
                            "Yellow" -> {
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G2"
                            }
                            "Red" -> {
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G1"
                            }
                            "Blue" -> {
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G4"
                            }
                            "None" -> {
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                    ""
                            }
                            "Green" -> {
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText =
                                    "UDF_G3"
                            }
                        }
                        // This row carries pendingUdfText, which must be non-null, and the mapped
                        // overrideUdfText. After choosing "Red", for example, the override column
                        // shows "UDF_G1".
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].udfTypeLabel!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].pendingUdfText!!,
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].overrideUdfText,
                                "",
                                overrideItemsData.stepUserDefinedValueUpdateROList[j].transactionId!!
                            )
                        )

                    }
                }
            }
        }

        // Assignment updates cover six fields with the same three steps: store, record once, and
        // append a row with a fixed label. Pending and override values go through !!.
        if (overrideItemsData.assignmentUpdateROList.size > 0) {
            for (j in 0 until overrideItemsData.assignmentUpdateROList.size) {
                // Remaining units: the override is set from the chosen name.
                if (pendingValue == "pendingRemainingUnits") {
                    // A null row id never matches the non-null transactionId argument.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideRemainingUnits =
                            codeName
                        // The remaining-units field name is recorded once per row.
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingUnits"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideRemainingUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Units",
                                overrideItemsData.assignmentUpdateROList[j].pendingRemainingUnits!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideRemainingUnits!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingActualUnits") {
                    // Shares its field name with the activity list, so one save can touch both
                    // lists.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideActualUnits =
                            codeName
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideActualUnits"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideActualUnits"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Units",
                                overrideItemsData.assignmentUpdateROList[j].pendingActualUnits!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideActualUnits!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingActualStart") {
                    // Assignment actual start, which the activity list also handles.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideActualStart =
                            codeName
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideActualStart"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideActualStart"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Start",
                                overrideItemsData.assignmentUpdateROList[j].pendingActualStart!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideActualStart!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingActualFinish") {
                    // Assignment actual finish, which the activity list also handles.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideActualFinish =
                            codeName
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideActualFinish"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideActualFinish"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Finish",
                                overrideItemsData.assignmentUpdateROList[j].pendingActualFinish!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideActualFinish!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingRemainingDuration") {
                    // Assignment remaining duration, labelled "Remaining Duration" in its summary
                    // row.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideRemainingDuration =
                            codeName
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingDuration"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideRemainingDuration"
                        )
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Duration",
                                overrideItemsData.assignmentUpdateROList[j].pendingRemainingDuration!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideRemainingDuration!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                } else if (pendingValue == "pendingRemainingFinish") {
                    // The remaining finish field exists only in the assignment list.
                    if (overrideItemsData.assignmentUpdateROList[j].transactionId.equals(
                            transactionId
                        )
                    ) {
                        overrideItemsData.assignmentUpdateROList[j].overrideRemainingFinish =
                            codeName
                        if (!overrideItemsData.assignmentUpdateROList[j].modifiedFields.contains(
                                "overrideRemainingFinish"
                            )
                        ) overrideItemsData.assignmentUpdateROList[j].modifiedFields.add(
                            "overrideRemainingFinish"
                        )
                        // The fourth argument is empty, as in every assignment row.
                        overrideItemsData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Finish",
                                overrideItemsData.assignmentUpdateROList[j].pendingRemainingFinish!!,
                                overrideItemsData.assignmentUpdateROList[j].overrideRemainingFinish!!,
                                "",
                                overrideItemsData.assignmentUpdateROList[j].transactionId!!
                            )
                        )

                    }
                }
            }
        }


    }

    /**
     * To cancel the filter
     */
    fun cancelSearch() {
        // The stored query is cleared first, so the populateList call below takes its unfiltered
        // branch.
        searchQueryText = null
        // When the field still holds text, setQuery also triggers onQueryTextChange with empty
        // text, which resets the query and repopulates. The explicit call below makes the reset
        // independent of that callback.
        searchView!!.setQuery(null, true)
        // Rebuilds the list with every code and binds a fresh adapter, so any earlier check mark
        // is read from the new adapter from now on.
        populateList()
        // Both views are hidden through safe calls, because they stay null until the
        // switch-project action has been used once.
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    /**
     * To populate list of Codes items to be displayed
     */
    fun populateList() {
        // A fresh list for the filtered case. The empty-query branch replaces it with codesList
        // itself.
        filteredCodesList = ArrayList()
        // Null and empty queries both show everything and hide both message views.
        if (searchQueryText == null || searchQueryText!!.isEmpty()) {
            this.noResults?.visibility = View.GONE
            this.noTasksToView?.visibility = View.GONE
            recyclerViewCodesItemsList?.visibility = View.VISIBLE
            // This shares the codesList object instead of copying it, so the adapter bound below
            // wraps the full list directly.
            filteredCodesList = codesList
        } else {
            searchQueryText!!.lowercase(Locale.ROOT)
            // The query is split on runs of whitespace. Example: "pipe valve" gives ["pipe",
            // "valve"], and an item is kept only if each token appears in its name or its short
            // name. A leading space yields an empty first token, which every string contains, so "
            // pipe" still needs only "pipe".
            val searchStr = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            for (codesListItem in codesList) {
                // Counts the tokens found in this item. A token found in both fields is still
                // counted once.
                var matchCount = 0
                for (str in searchStr) {
                    // Both names are lowercased before the test and dereferenced with !!, so every
                    // code must have a name and a short name.
                    if (codesListItem.codeName!!.lowercase(Locale.ROOT).contains(str) || codesListItem.codeShortName!!.lowercase(
                            Locale.ROOT).contains(str)) matchCount++
                }
                // Every token has to match. A duplicated token such as "a a" is counted twice and
                // so still compares equal to the token count.
                if (matchCount == searchStr.size) filteredCodesList.add(codesListItem)
            }
            // Nothing matched, so the list is hidden and the no-codes message is shown.
            if (filteredCodesList.size == 0) {
                this.noResults?.visibility = View.VISIBLE
                this.noResults?.setText(R.string.label_noCodes_search)
                this.noTasksToView?.visibility = View.GONE
                recyclerViewCodesItemsList?.visibility = View.GONE
            } else {
                this.noResults?.visibility = View.GONE
                this.noTasksToView?.visibility = View.GONE
                recyclerViewCodesItemsList?.visibility = View.VISIBLE
            }
        }
        // A new adapter is built and bound on every call. This is the adapter the save action
        // reads its checked item from.
        codesListAdapter = CodesAdapter(context, filteredCodesList)
        recyclerViewCodesItemsList?.adapter = codesListAdapter
        codesListAdapter?.notifyDataSetChanged()
    }

    /**
     * Returning false lets the SearchView carry out its default submit action. Filtering already
     * happens in onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Fires on each keystroke. The text is lowercased and an empty field becomes null, so the list
     * always reflects the current input. Returning true marks the change as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        searchQueryText = if (newText.isNotEmpty()) newText.lowercase(Locale.ROOT) else null
        populateList()
        return true
    }

    /**
     * Runs after onCreate and again whenever the screen comes back, such as after returning from
     * AddCodesActivity, so the codes are requested on every resume.
     */
    override fun onResume() {
        super.onResume()
        callCodesApi()
    }

    /**
     * Returns the stored deferred response without awaiting it.
     */
    fun getRestResponse(): Deferred<RestResponse>? {
        return restResponse
    }

    /**
     * Only stores the reference. Nothing in this class reads it apart from the getter.
     */
    fun setRestResponse(restResponse: Deferred<RestResponse>?) {
        this.restResponse = restResponse
    }

    fun getCodeTypeId(): String {
        return codeTypeId
    }

    /**
     * Changes the id that the add-code action forwards. It does not reload the list.
     */
    fun setCodeTypeId(codeTypeId: String) {
        this.codeTypeId = codeTypeId
    }

    fun getCodesList(): java.util.ArrayList<CodesListModel> {
        return codesList
    }

    /**
     * Replaces the reference only. The adapter keeps the old list until populateList runs again.
     */
    fun setCodesList(codesList: java.util.ArrayList<CodesListModel>) {
        this.codesList = codesList
    }

    fun getCanEdit(): Boolean {
        return canEdit
    }

    /**
     * Affects the add-code item only when the options menu is built again.
     */
    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
    }
}
