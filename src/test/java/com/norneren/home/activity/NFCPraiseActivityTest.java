package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NFCPraiseActivityTest extends AppTestCase {

    /**
     * A MIFARE Classic 1K card (NFC-A, SAK 0x08) that opens to the default key and whose blocks all start with
     * {@code number}, high byte first, as the screens read a student's card number.
     */
    static Tag classicCard(int number) throws Exception {
        byte[] block = new byte[16];
        block[0] = (byte) (number >> 24);
        block[1] = (byte) (number >> 16);
        block[2] = (byte) (number >> 8);
        block[3] = (byte) number;
        Class<?> service = Class.forName("android.nfc.INfcTag");
        Class<?> result = Class.forName("android.nfc.TransceiveResult");
        Object reader = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "isTagUpToDate":
                case "isPresent":
                    return true;
                case "transceive": // the key is taken, every block reads as the card's number
                    return result.getConstructor(int.class, byte[].class).newInstance(0, block.clone());
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "card " + number;
                default:
                    return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
            }
        });
        Tag card = Tag.class.getConstructor(byte[].class, int[].class, Bundle[].class, int.class, long.class, service)
                .newInstance(new byte[] {1, 2, 3, 4}, new int[] {1, 8}, new Bundle[] {nfcA(), new Bundle()}, 1, 0L, reader);
        // Robolectric's connect() only flags the technology object; the NFC service's connect marks the tag too
        card.setConnectedTechnology(8);
        return card;
    }

    /** An NFC-A card that is no MIFARE Classic one, such as a bank or transit card. */
    static Tag otherCard() throws Exception {
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {5, 6, 7, 8}, new int[] {1}, new Bundle[] {nfcA()}, 0L);
    }

    private static Bundle nfcA() {
        Bundle extras = new Bundle();
        extras.putShort("sak", (short) 0x08);
        extras.putByteArray("atqa", new byte[] {4, 0});
        return extras;
    }

    /** What the foreground dispatch of an open NFC screen delivers when a card is held to the phone. */
    static Intent cardHeld(Class<?> screen, Tag card) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(NfcAdapter.EXTRA_TAG, card);
    }

    @Test
    public void aCardHeldToTheOpenScreenShowsItsStudentAndOneThatIsNoClassicCardIsRefused() throws Exception {
        answer("72", "5", "{\"code\":\"0\",\"body\":[{\"nickname\":\"周五\",\"cname\":\"一年级1班\",\"praise\":\"3\",\"sex\":\"1\"}]}");
        loggedIn();
        ActivityController<NFCPraiseActivity> screen = Robolectric.buildActivity(NFCPraiseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NFCPraiseActivity.class)).setup();
        assertTrue(ShadowToast.showedToast("读取信息有误"));
        ShadowToast.reset();

        screen.newIntent(cardHeld(NFCPraiseActivity.class, otherCard()));
        settle();
        assertTrue(ShadowToast.showedToast("读取信息有误"));
        assertFalse(screen.get().isFinishing());
        assertFalse(requested("72", "5"));

        screen.newIntent(cardHeld(NFCPraiseActivity.class, classicCard(501)));
        waitForRequest("72", "5");
        assertTrue(request("72", "5"), request("72", "5").contains("\"tid\":\"501\""));
        shows(screen.get(), "周五");
    }
}
