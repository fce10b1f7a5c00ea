/*
 * Starts the desktop app by resolving the host OS and data directory, taking a single-instance
 * lock, applying the saved language, registering preferences, core config and the core in Koin,
 * and then starting the core and the Compose application. The order matters. The lock comes before
 * any other use of dataDir, the language is set before the first string lookup, and Koin must be
 * running before the core and the folder-offer accepter are fetched. Inside the composition,
 * shared mutable states for window visibility, show requests, the found update and the notice flag
 * connect the tray menu, the macOS handlers, the update loop and the window. Every quit path goes
 * through quitApp, which stops the core before it releases the lock and exits.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.isTraySupported
import androidx.compose.ui.window.rememberWindowState
import com.zenbefen.meshsync.app.App
import com.zenbefen.meshsync.app.di.sharedModules
import com.zenbefen.meshsync.core.data.di.appScope
import com.zenbefen.meshsync.core.data.network.SyncthingEndpoint
import com.zenbefen.meshsync.core.data.repository.FolderOfferAutoAccepter
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.preferences.AppInfo
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.desktop.core.CoreMessages
import com.zenbefen.meshsync.desktop.core.DesktopCoreConfig
import com.zenbefen.meshsync.desktop.core.DesktopSyncthingCore
import com.zenbefen.meshsync.desktop.resources.Res
import com.zenbefen.meshsync.desktop.resources.core_start_timeout
import com.zenbefen.meshsync.desktop.resources.tray_autostart
import com.zenbefen.meshsync.desktop.resources.tray_autostart_mac
import com.zenbefen.meshsync.desktop.resources.tray_open
import com.zenbefen.meshsync.desktop.resources.tray_pause
import com.zenbefen.meshsync.desktop.resources.tray_quit
import com.zenbefen.meshsync.desktop.resources.tray_resume
import com.zenbefen.meshsync.desktop.resources.tray_status_failed
import com.zenbefen.meshsync.desktop.resources.tray_status_missing
import com.zenbefen.meshsync.desktop.resources.tray_status_paused
import com.zenbefen.meshsync.desktop.resources.tray_status_running
import com.zenbefen.meshsync.desktop.resources.tray_status_starting
import com.zenbefen.meshsync.desktop.resources.tray_update_available
import com.zenbefen.meshsync.desktop.resources.window_title
import com.zenbefen.meshsync.desktop.update.HttpVersionSource
import com.zenbefen.meshsync.desktop.update.UpdateAvailableDialog
import com.zenbefen.meshsync.desktop.update.UpdateChecker
import java.awt.Desktop
import java.awt.desktop.AppReopenedListener
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import org.koin.core.context.startKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import kotlin.time.Duration.Companion.hours

/** How often the automatic update check runs. */
internal val UPDATE_CHECK_INTERVAL = 12.hours

/**
 * args is only checked for --minimized; any other argument is ignored.
 */
fun main(args: Array<String>) {
    val os = HostOs.current()
    // Template (monochrome, auto-tinted) menu-bar icon on macOS so it adapts to light/dark.
    if (os == HostOs.MacOs) System.setProperty(MenuBarIcon.TEMPLATE_PROPERTY, "true")

    // Computed once and shared by the lock, the core config and the preferences, so all three use
    // the same directory.
    val dataDir = DesktopPaths.dataDir(os)

    // Shown-window requests posted by an attempt to start a SECOND instance (see
    // SingleInstance.acquire below). A counter — not a boolean — so two launch attempts in rapid
    // succession both register as distinct events.
    val showRequests = mutableStateOf(0)

    // The single-instance lock is taken before anything else touches dataDir.
    val instance = SingleInstance(dataDir) { showRequests.value++ }
    // A false result ends main here, so no Koin context, core or window is ever created for this
    // launch.
    if (!instance.acquire()) return

    // Honour the saved app language (or follow the system) from the earliest string lookup.
    val systemLocale = Locale.getDefault()
    // Both the config and the preferences read from dataDir, so they are created only after the
    // lock is held.
    val config = DesktopCoreConfig(dataDir)
    val preferences = DesktopAppPreferences(dataDir)
    // Runs before CoreMessages resolves its start-timeout text with getString, so that text
    // already uses the chosen language.
    applyLanguage(preferences.languageTag.value, systemLocale)

    // Tray ausente → não dá pra esconder via ícone, então nunca inicia oculto.
    val trayAvailable = isTraySupported
    // Example: launching with --minimized on a system without tray support gives false, so the
    // window is shown anyway.
    val startMinimized = Autostart.MINIMIZED_FLAG in args && trayAvailable
    val windowVisible = mutableStateOf(!startMinimized)

    val autostart = Autostart.forCurrentOs(os)
    // Liga o autostart por padrão na PRIMEIRA execução. Só uma vez — desligar depois pelo menu
    // deve valer dali em diante.
    if (autostart != NoAutostart && !preferences.autostartInitialized) {
        // Runs only while autostartInitialized is false, and the flag is set right after. Later
        // launches therefore leave the user's menu choice alone.
        autostart.setEnabled(true)
        preferences.autostartInitialized = true
    }

    // Localized rendering for core diagnostic codes.
    val messages = CoreMessages(
        exited = { code -> runBlocking { coreExitMessage(code) } },
        startTimeout = runBlocking { getString(Res.string.core_start_timeout) },
    )

    // Versão do app como propriedade de sistema; vazia quando ausente.
    val appVersion = System.getProperty("meshsync.version") ?: ""
    // Verificação automática de atualização.
    val updateChecker = UpdateChecker(HttpVersionSource(), os, appVersion)

    // Everything fetched from koin below depends on these modules. The inline module adds the
    // preferences, version info, endpoint and core to sharedModules.
    val koin = startKoin {
        // The core runs in the app-scoped `CoroutineScope` qualified by `appScope`.
        modules(
            sharedModules + module {
                // Binds the instance already created above rather than building a new one, so Koin
                // consumers and the composition observe the same preference flows.
                single<AppPreferences> { preferences }
                // Empty when the meshsync.version system property is unset.
                single<AppInfo> { AppInfoImpl(appVersion) }
                // Takes its base URL and API key from the same DesktopCoreConfig that is passed to
                // the core.
                single { SyncthingEndpoint(baseUrl = config.baseUrl, apiKey = config.apiKey) }
                // Registered under its own type and also bound to SyncthingCore, so lookups by
                // either type resolve to this single instance.
                single<DesktopSyncthingCore> {
                    DesktopSyncthingCore(
                        binary = DesktopPaths.syncthingBinary(os),
                        config = config,
                        scope = get(appScope),
                        messages = messages,
                        os = os,
                    )
                } bind SyncthingCore::class
            },
        )
    }.koin

    // One core for the whole app life.
    val core = koin.get<DesktopSyncthingCore>()
    // Aceita automaticamente as ofertas de pasta desde o boot.
    koin.get<FolderOfferAutoAccepter>().start()
    // Safety net: if the JVM goes down with the core running, the shutdown hook still stops it,
    // blocking until it has shut down.
    Runtime.getRuntime().addShutdownHook(Thread { core.shutdownAndWait() })
    // The shutdown hook is registered before this call, so it is already in place whenever the
    // core ends up running.
    core.startIfWanted()

    val platformActions = DesktopPlatformActions(os)

    // macOS: reabre a janela ao reativar o app pela Dock e leva o Quit do sistema ao
    // encerramento gracioso (definido quando a composição começa).
    var quitFromSystem: (() -> Unit)? = null
    // quitFromSystem stays null until the composition assigns it, so a system Quit that arrives
    // earlier is ignored by the safe-call.
    if (os == HostOs.MacOs) installMacAppHandlers(
        onReopen = { windowVisible.value = true },
        onQuit = { quitFromSystem?.invoke() },
    )

    application {
        val scope = rememberCoroutineScope()
        // Each collected flow recomposes the application when it changes, and status is derived
        // again from coreState on every recomposition.
        val coreState by core.state.collectAsState()
        val language by preferences.languageTag.collectAsState()
        val themeMode by preferences.themeMode.collectAsState()
        val status = TrayStatus.of(coreState)
        // macOS usa o ícone monocromático da barra de menus; Linux/Windows usam o ícone do app.
        val appIcon = remember { if (os == HostOs.MacOs) MenuBarIcon() else loadAppIcon() }
        val windowState = rememberWindowState(size = DpSize(1100.dp, 780.dp))
        // Read from the OS once. After that, the checkbox handler keeps this local copy in step
        // with each setEnabled call.
        var autostartOn by remember { mutableStateOf(autostart.isEnabled) }
        // Versão encontrada na verificação automática (null = nada novo ou ainda verificando) e
        // se o aviso está aberto.
        val availableUpdate = remember { mutableStateOf<String?>(null) }
        val updateNoticeOpen = remember { mutableStateOf(false) }

        // Quit by fully tearing down the core (blocking until it has stopped), then releasing the
        // instance lock and ending the application.
        val quitApp: () -> Unit = QuitAction(scope, core, instance, this)
        // Reassigned on every recomposition so the macOS quit handler reaches the same teardown as
        // the tray's Quit item.
        quitFromSystem = quitApp

        // Checagem no arranque e então a cada UPDATE_CHECK_INTERVAL; uma versão nova abre o aviso.
        LaunchedEffect(Unit) {
            // Loops for as long as the composition lives and is cancelled with it, including
            // during the delay; the check itself runs off the UI thread.
            checkForUpdates(updateChecker, availableUpdate, updateNoticeOpen)
        }
        // Uma segunda abertura pediu a janela (ver SingleInstance.acquire lá em cima). Keyed no
        // próprio contador: cada pedido distinto relança o efeito, e 0 no início é ignorado — então
        // a primeira execução nunca "acorda" a própria janela.
        LaunchedEffect(showRequests.value) {
            // Example: a second launch raises the counter from 0 to 1, the effect relaunches with
            // the new key, and since 1 > 0 the window is shown.
            showWindowOnRequest(showRequests, windowVisible)
        }

        // Ícone de bandeja com menu: status, abrir, atualização disponível, pausa/retomada,
        // autostart, encerrar.
        if (trayAvailable) Tray(
            icon = appIcon,
            tooltip = stringResource(
                when (status) {
                    // The when has no else branch, so it must cover every TrayStatus; adding a
                    // status requires a string here.
                    TrayStatus.Running -> Res.string.tray_status_running
                    TrayStatus.Starting -> Res.string.tray_status_starting
                    TrayStatus.Paused -> Res.string.tray_status_paused
                    TrayStatus.Failed -> Res.string.tray_status_failed
                    TrayStatus.Missing -> Res.string.tray_status_missing
                },
            ),
            onAction = { windowVisible.value = true },
            menu = {
                Item(stringResource(Res.string.tray_open)) { windowVisible.value = true }
                availableUpdate.value?.let { latest ->
                    // Só aparece quando o updater achou uma versão nova; leva à GUI, que mostra o aviso.
                    Item(stringResource(Res.string.tray_update_available, latest)) {
                        // Setting both flags makes the window visible with the dialog open, even
                        // if the user dismissed it earlier.
                        windowVisible.value = true
                        updateNoticeOpen.value = true
                    }
                }
                Item(stringResource(if (status.canPause) Res.string.tray_pause else Res.string.tray_resume)) {
                    // The action is picked from status.canPause at click time, matching the label
                    // computed from the same status: a pausable core is stopped, otherwise it is
                    // started.
                    if (status.canPause) core.stop() else core.start()
                }
                CheckboxItem(
                    text =
                    stringResource(if (os == HostOs.MacOs) Res.string.tray_autostart_mac else Res.string.tray_autostart),
                    checked = autostartOn,
                    onCheckedChange = {
                        autostart.setEnabled(it)
                        autostartOn = it
                    },
                )
                Separator()
                Item(stringResource(Res.string.tray_quit), onClick = quitApp)
            },
        )

        // Rebuilt per language so every string is looked up again when it changes.
        key(language) {
            // Because it sits inside key(language), this remember runs again on each language
            // change, resetting the JVM default locale before the window's strings are looked up.
            remember { applyLanguage(language, systemLocale) }

            // Recreated only when status changes, so the window icon follows the core state.
            val icon = remember(status) { StatusIcon(status) }

            Window(
                // With the tray, the window's X hides to the tray (keeps running). Without a tray (no
                // tray support) closing the window must quit — otherwise the app would be unreachable.
                onCloseRequest = if (trayAvailable) {
                    { windowVisible.value = false }
                } else {
                    quitApp
                },
                state = windowState,
                visible = windowVisible.value,
                title = stringResource(Res.string.window_title),
                icon = icon,
            ) {
                // Tema pela preferência (seguir sistema/claro/escuro).
                val dark = themeMode.isDark(isSystemInDarkTheme())
                // The dark flag combines the theme preference with the system setting and is
                // recomputed when either changes.
                App(platformActions = platformActions, darkTheme = dark)
                // Aviso de atualização da verificação automática.
                val latest = availableUpdate.value
                // The dialog needs both the open flag and a found version. Dismissing clears only
                // the flag, so the tray item can bring it back for the same version.
                if (updateNoticeOpen.value && latest != null) {
                    // Given its own theme with the same dark flag passed to App.
                    SyncthingTheme(dark) {
                        UpdateAvailableDialog(
                            latest = latest,
                            current = appVersion,
                            // Só abre a página pública de downloads.
                            onDownload = {
                                platformActions.openUrl("https://downloads.example/app/")
                                updateNoticeOpen.value = false
                            },
                            onDismiss = { updateNoticeOpen.value = false },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Reabre a janela quando o usuário reativa o app pela Dock e leva o Quit do menu macOS a
 * [onQuit] para um encerramento limpo.
 */
private fun installMacAppHandlers(onReopen: () -> Unit, onQuit: () -> Unit) {
    // Without Desktop support no handler is installed, and Dock reopen and system Quit keep their
    // default behaviour.
    if (!Desktop.isDesktopSupported()) return
    val desktop = Desktop.getDesktop()
    // Any exception from registering the listener is discarded by runCatching, so startup
    // continues without the reopen behaviour.
    runCatching { desktop.addAppEventListener(AppReopenedListener { onReopen() }) }
    // `cancelQuit` barra a saída direta; [onQuit] faz o teardown gracioso.
    runCatching { desktop.setQuitHandler { _, r -> r.cancelQuit(); onQuit() } }
}

/**
 * Carrega o ícone do app (`app-icon.png` do jar) com `ImageIO` e o embrulha num
 * [BitmapPainter] de alta qualidade. Usado como ícone da bandeja no Linux/Windows
 * (no macOS a bandeja leva o [MenuBarIcon] monocromático).
 */
private fun loadAppIcon(): BitmapPainter {
    // Looked up through the context class loader; a missing resource fails immediately with error
    // instead of yielding a null painter.
    val stream = Thread.currentThread().contextClassLoader.getResourceAsStream("app-icon.png")
        ?: error("app-icon.png missing from the desktop module's resources")
    // use closes the stream once ImageIO has read it, including when reading throws.
    val image = stream.use { ImageIO.read(it) }
    return BitmapPainter(image.toComposeImageBitmap(), filterQuality = FilterQuality.High)
}

/**
 * Applies the persisted app-language preference to the JVM's default locale, which
 * [org.jetbrains.compose.resources.getString] consults. A null tag means "follow system".
 */
private fun applyLanguage(tag: String?, systemLocale: Locale) {
    // Example: the tag "pt-BR" sets that locale, while null restores the locale captured at
    // startup, not the current default, which an earlier call may have changed.
    Locale.setDefault(tag?.let { Locale.forLanguageTag(it) } ?: systemLocale)
}
