/*
 * Declares how ProjectSetting sets are retrieved or loaded through a DataLoadHandler callback,
 * loaded singly by name, and deleted.
 */
package com.oracle.pgbu.teammember.model;

import java.util.Set;

public interface ProjectSettingService {
    boolean isInitialized();

    void retrieve(final DataLoadHandler<Set<ProjectSetting>> callback);

    public void load(final DataLoadHandler<Set<ProjectSetting>> callback);

    public ProjectSetting load(final String name);

    public void deleteProjectSettings();
}
