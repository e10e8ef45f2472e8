package org.torrirex.digester.model;

import org.torrirex.digester.ClassSupportModelException;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.utilities.reflect.UninstantiableClassException;

/**
 * Models whose instances are realized by instantiating a given class will be
 * represented by a subclass of this class
 * 
 */
public abstract class ClassAwareModel extends AbstractParametrizableModel {
   /**
    * Shared logger for this class and its subclasses.
    */
   protected static Logger LOGGER = LoggerFactory.getLogger(ClassAwareModel.class);

   /** Name of the class represented by this model */
   private String className;

   /** Actual class represented by the class name */
   private volatile Class<?> clazz;

   /**
    * Created on the first getSingleton call and reused after that. Reads and writes go through the
    * getSingleton lock.
    */
   protected Object singleton;

   /**
    * Gets the class name represented by this model
    * 
    * @return A string with the class name
    */
   public String getClassName() {
      return className;
   }

   /**
    * Sets the class name represented by this model
    * 
    * @param className
    *           A string with the class class name
    */
   public void setClassName(String className) {
      // The class is resolved before any field is assigned, so a failed lookup leaves both the
      // class and the name unchanged.
      Class<?> loadedClass = resolveClass(className);

      this.clazz = loadedClass;
      this.className = className;
   }

   /**
    * Replaces the current class represented by this model by the specified
    * class
    * 
    * @param clazz
    *           A class
    */
   public void setClass(Class<?> clazz) {
      this.clazz = clazz;

      // Keeps the class name in step with the class that was set directly.
      this.className = clazz.getName();
   }

   @SuppressWarnings("unchecked")
   public Object newInstance() throws UninstantiableClassException {
      // Each call creates a new instance. getSingleton is the cached path.
      return ClassUtilities.newInstance(this.clazz);
   }

   /**
    * Returns a singleton instance of the class represented by this model
    * 
    * @return a singleton instance of the class represented by this model
    * @throws UninstantiableClassException
    * @see {@link #initializeSingleton(Object)}
    */
   public synchronized Object getSingleton() throws UninstantiableClassException {
      // Because the method is synchronized, only one instance is created. Callers that go through
      // here also never see it before initializeSingleton has run.
      if (this.singleton == null) {
         this.singleton = this.newInstance();

         this.initializeSingleton(this.singleton);
      }

      return this.singleton;
   }

   /**
    * Returns the class represented by the name of this model
    * 
    * @return find class represented by this model. The class may be of an
    *         unknown type from a model point of view
    */
   public Class<?> findClass() {
      // This is whatever setClassName or setClass last stored. It may be an implementation of
      // getSupportedClass rather than that class itself.
      return this.clazz;
   }

   /**
    * Allows to initialize the singleton instance after creation. It is
    * recommended that subclasses make use of this to initialize the object if
    * they want to provide a singleton model. By default it does nothing, but
    * subclasses should provide a way to configure objects from the model after
    * they are initialized
    * 
    * @param singleton
    *           Singleton object to be configured
    */
   protected void initializeSingleton(Object singleton) {
   }

   /**
    * An implementation of this method should return a class which is supposed
    * to be a super class of the class represented by this model. In the case of
    * the Aurora applications model, this class will be a concrete type, and in
    * the case of Aurora services, the class will be an interface class that all
    * service implementation should extend
    * 
    * @return The superclass implemented by all classes represented by this
    *         models
    */
   public abstract Class<?> getSupportedClass();

   /**
    * Returns the already resolved class, or looks up the class with the given
    * name as a subclass of the supported class
    */
   private Class<?> resolveClass(String className) {
      Class<?> loadedClass;

      // A stored class is returned as is when it has the given name; otherwise the name is looked up.
      if (clazz != null && clazz.getName().equals(className)) {
         loadedClass = clazz;
      } else {
         try {
            // The lookup is made against getSupportedClass. A ClassNotFoundException is rethrown
            // as ClassSupportModelException, naming the class.
            loadedClass = ClassUtilities.findClass(className, this.getSupportedClass());
         } catch (ClassNotFoundException e) {
            throw new ClassSupportModelException("Cannot find model class " + className);
         }
      }

      return loadedClass;
   }

   @Override
   public String toString() {
      return "ClassSupportModel{" + "className='" + className + '\'' + '}';
   }

}
