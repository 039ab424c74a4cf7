// Stand-in for the BD-J platform's org.bluray.ti.selection.TitleContext, written from the project's calls.
package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

public interface TitleContext extends ServiceContext {
    /** Starts the title: the stand-in records it in PSR 4 (title number). */
    void start(Title title, boolean startTitle);
}
