package com.oracle.pgbu.teammember.dao;

/**
 * Common data Interface 
 * used by the android side all entity columns enum definitions.
 */

public interface Column {

    /**
     * Column Datatype.
     *
     * @return
     *            Column Datatype
     */
    String datatype();

    /**
     * Column constraints.
     *
     * @return
     *            Column constraints
     */
    String constraints();

    /**
     * Column Index (position in list ).
     *
     * @return
     *            Column index starting from 0
     */
    int index();

}
