// Stand-in for the BD-J platform's javax.tv.service.selection.ServiceContext, written from the project's calls.
package javax.tv.service.selection;

public interface ServiceContext {
}
