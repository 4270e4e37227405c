package co.s12e.one.v2.features.ContentCreation;

import co.s12e.one.v2.model.ContentDraft;

/**
 * A screen that holds the draft being composed; its fragments (editors, preview, recipient picker)
 * read and fill it through this. Null when the host composes no content.
 */
public interface ContentDraftProvider {
    ContentDraft getContentDraft();
}
