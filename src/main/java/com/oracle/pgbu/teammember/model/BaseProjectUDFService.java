/*
 * Singleton that loads and saves a project's user-defined fields through a single
 * UserDefinedFieldDAO.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.UserDefinedFieldDAO;

import java.util.Set;

public class BaseProjectUDFService implements ProjectUDFService
{

    // Singleton BaseProjectUDFService instance
    private static BaseProjectUDFService service = null;
    private UserDefinedFieldDAO udfDAO = null;
    /* singleton implementation */
    private BaseProjectUDFService()
    {
        // The DAO is fetched once, on the first getInstance call, so the application factory must
        // be available by then; later changes to the factory's DAO are not picked up.
        udfDAO = TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO();
    }

    public static synchronized BaseProjectUDFService getInstance(){
        if (service == null){
            service = new BaseProjectUDFService();
        }
        return service;
    }

    @Override
    public Set<UserDefinedField> load( final String projectId)
    {
        return udfDAO.read(projectId);
    }

    @Override
    public boolean store(final Set<UserDefinedField> udfs) {
        return udfDAO.create(udfs);
    }
}
