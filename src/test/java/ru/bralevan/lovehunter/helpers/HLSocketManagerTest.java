package ru.bralevan.lovehunter.helpers;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManagerTest;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HLSocketManagerTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnSetting();
    }

    @Test
    public void connectsAndGetsInitSuccess() throws Exception {
        // The socket runs as a user that is really registered on the game server.
        RetrofitApiManager.setUserId(RetrofitApiManagerTest.value(
                RetrofitApiManager.registerNewUser("Иван", "+79990000201", "0", "1995-05-01T00:00:00.000Z")).get_id());
        CountDownLatch initiated = new CountDownLatch(1);
        HLSocketManager.setSocket(args -> { });
        HLSocketManager.addSocketListener("init:success", args -> initiated.countDown());
        // The ten-second bound makes a socket that never answers fail the test instead of hanging
        // it.
        assertTrue(initiated.await(10, TimeUnit.SECONDS));
        HLSocketManager.disconnect();
        // Started again after the disconnect, the socket says "init" again.
        CountDownLatch again = new CountDownLatch(1);
        HLSocketManager.startSocket(args -> { });
        HLSocketManager.addSocketListener("init:success", args -> again.countDown());
        assertTrue(again.await(10, TimeUnit.SECONDS));
        // Disconnected at the end so the socket does not outlive the test.
        HLSocketManager.disconnect();
    }
}
