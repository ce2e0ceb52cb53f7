// The start command (README): runs the app under Robolectric, its host, as a launcher would.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import stubs.server.Servidor;
import br.gov.miterio.receita.pessoajuridica.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.pessoajuridica.util.DBHelper;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import com.google.firebase.messaging.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the launcher activity, grants the storage request and follows the app to its next screen. */
    public static Activity iniciar() throws Exception {
        Servidor.start();
        // A new process: singletons of the previous run (the app's database helper, the file
        // provider's roots under the old data folder) must not outlive it.
        for (java.lang.reflect.Field campo : new java.lang.reflect.Field[]{
                DBHelper.class.getDeclaredField("instance"),
                androidx.core.content.FileProvider.class.getDeclaredField("sCache")}) {
            campo.setAccessible(true);
            campo.set(null, campo.getType() == java.util.HashMap.class ? new java.util.HashMap<>() : null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        ShadowActivity.PermissionsRequest pedido = shadowOf(splash.get()).getLastRequestedPermission();
        if (pedido != null) {
            shadowOf(app).grantPermissions(pedido.requestedPermissions);
            int[] concedidas = new int[pedido.requestedPermissions.length];
            java.util.Arrays.fill(concedidas, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);
        }
        return seguir(splash.get());
    }

    /** Runs the main looper until the activity starts another one, then builds and shows that one. */
    public static Activity seguir(Activity atual) throws Exception {
        Intent[] proxima = new Intent[1];
        esperar(() -> {
            Intent iniciada = shadowOf(atual).getNextStartedActivity();
            if (iniciada != null && iniciada.getComponent() != null) proxima[0] = iniciada;
            return proxima[0] != null;
        }, atual.getClass().getSimpleName() + " started no other screen");
        return Robolectric.buildActivity(
                Class.forName(proxima[0].getComponent().getClassName()).asSubclass(Activity.class), proxima[0])
                .setup().get();
    }

    /**
     * Runs the main looper until the condition holds. The app's tasks run on real threads, which a
     * busy machine may slow down, so it waits up to a minute of the clock.
     */
    public static void esperar(BooleanSupplier condicao, String falha) throws InterruptedException {
        for (long fim = System.currentTimeMillis() + 60000; !condicao.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > fim) throw new AssertionError(falha);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the push server: hands each message the server stand-in queued for this device to the app's service. */
    public static int entregarPush() {
        int entregues = 0;
        for (java.util.Map<String, String> dados : Servidor.mensagens(FCM.getRegistrationId())) {
            Robolectric.buildService(ProcessoMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(dados));
            entregues++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return entregues;
    }

    /** The texts that are shown on the screen, in layout order. */
    public static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return textos;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            textos.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
        return textos;
    }

    /** The screen as drawn: the activity's decor view drawn to a bitmap. */
    public static Bitmap tela(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File screenshot(Activity activity, String nome) throws Exception {
        Bitmap bitmap = tela(activity);
        File file = new File("target", nome + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity activity = iniciar();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String texto : textos(activity.getWindow().getDecorView())) System.out.println("  " + texto);
        System.out.println("Screenshot: " + screenshot(activity, "start").getAbsolutePath());
        System.out.println("Database: " + PessoaJuridicaApplication.getContext().getDatabasePath(PessoaJuridicaApplication.DB_NAME));
    }
}
