/*
 * Runs the hidden gallery card through the shared card job, filling only the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBGalleryTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesPictures() throws Exception {
        login();
        cardJob(openHidden(CardGallery.class, null), "Gallery", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
