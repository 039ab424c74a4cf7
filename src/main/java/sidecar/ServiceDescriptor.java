package sidecar;

/**
 * The menu language a service was started with; a change of it means the
 * service must be announced again.
 */
public class ServiceDescriptor
{
   private final String language;

   private ServiceDescriptor(String language)
   {
      this.language = language;
   }

   public static ServiceDescriptor parse(String language)
   {
      return new ServiceDescriptor(language == null ? "" : language.trim());
   }

   public boolean equals(Object other)
   {
      return other instanceof ServiceDescriptor &&
         language.equalsIgnoreCase(((ServiceDescriptor)other).language);
   }

   public int hashCode()
   {
      return language.toLowerCase().hashCode();
   }
}
