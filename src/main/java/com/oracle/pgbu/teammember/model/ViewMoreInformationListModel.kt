/*
 * Pairs optional code and UDF lists; either list may be null.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class ViewMoreInformationListModel(var codesList : ArrayList<CodesModel>?, var udfList : ArrayList<UdfModel>?) : Serializable {
}
