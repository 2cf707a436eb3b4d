/*
 * Singleton that loads and saves the task codes of a project. It fetches the CodeDAO from the
 * application factory on every call instead of holding it.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.CodeDAO;

import java.util.Set;

public class BaseProjectCodeService implements ProjectCodeService
{

    private static final String         TAG                 = "BaseProjectCodeService";

    /**
     * Static and lazily set by getInstance, so every caller shares the same instance.
     */
    protected static BaseProjectCodeService basePrjCodeTypes =null;

    /* singleton implementation */
    private BaseProjectCodeService(){
    }

    public static synchronized BaseProjectCodeService getInstance(){
        if(basePrjCodeTypes==null){
            basePrjCodeTypes=new BaseProjectCodeService();
        }
        return basePrjCodeTypes;
    }

    protected CodeDAO getCodeDAO()
    {
        return TeamMemberApplication.getAppFactory().getCodeDAO();
    }

    @Override
    public Set<Code> load( final String projectId)
    {
        return getCodeDAO().read(projectId);
    }

    @Override
    public boolean store(final String projectId, final Set<Code> taskCodes)
    {
         // Only the code set reaches the DAO; projectId is not used here, and the result is
         // whatever create reports.
         return getCodeDAO().create(taskCodes);
    }

}
