package com.oracle.pgbu.teammember.model

//To display approving as dialog button name
//parameter-passing for approving as screen
data class ApprovingAsModel(
        var value: String?,
        var key: String?,
        var sequenceNumber: Int
)
