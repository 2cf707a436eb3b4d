/*
 * Maps each DAO and model version key to the Java package name that holds its classes. The name is
 * returned from toString, so an enum value can be concatenated straight into a class name.
 */
package com.oracle.pgbu.teammember.model;

/**
 * This class contains constants pertaining to the data model classes.
 *
 */
public final class ModelConstants{

	public enum DAOPackage{

        DAOPACKAGE_830("com.oracle.pgbu.teammember.dao"),
		DAOPACKAGE_832("com.oracle.pgbu.teammember.dao.v832");
		private String baseDAOPackage;

		private DAOPackage(String daoPackage){
			baseDAOPackage = daoPackage;
		}

		/**
		 * Returns the package name, not the constant name, so concatenation yields for example
		 * com.oracle.pgbu.teammember.dao.v832.
		 */
		public String toString(){
			return baseDAOPackage;
		}

    }

    public enum ModelPackage {

        MODELPACKAGE_830("com.oracle.pgbu.teammember.model"),
		MODELPACKAGE_832("com.oracle.pgbu.teammember.model.v832");
		private String baseModelPackage;

		private ModelPackage(String modelPackage) {
			baseModelPackage = modelPackage;
		}

		public String toString() {
			return baseModelPackage;
		}

    }
}
