/*
 * Holds one lazily created StatusApprovalsListParser, shared through instance.
 */
package com.oracle.pgbu.teammember.rest.restResponseParser

class StatusApprovalsListParser {
    companion object {
        var statusApprovalsListParser: StatusApprovalsListParser? = null
        val instance: StatusApprovalsListParser
            get() {
                // The outer check skips locking once the parser exists; the inner one stops two
                // threads that both passed it from each creating a parser.
                if (statusApprovalsListParser == null)
                    synchronized(StatusApprovalsListParser::class.java) {
                        if (statusApprovalsListParser == null)
                             statusApprovalsListParser = StatusApprovalsListParser()

                    }
                return statusApprovalsListParser!!;
            }
    }
}
