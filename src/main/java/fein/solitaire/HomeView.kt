/*
 * Shows a home screen whose content and state live in a Swift object, reached through the Long
 * handle Swift_peer and a set of native functions. On each Evaluate the view pushes eleven
 * environment values to Swift. It then keeps twenty state holders alive across recompositions and
 * restores with rememberSaveable, hands each one back to Swift, and only after that runs the base
 * evaluation. body() asks Swift for the view to compose each time it is built. The handle also
 * defines identity: equality and hashing compare handles, and finalize hands the handle back to
 * Swift once the Kotlin object is collected.
 */
package fein.solitaire

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import kotlin.jvm.functions.Function0
import skip.bridge.SwiftObjectNil
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.lib.SwiftProjecting
import skip.ui.AppStorageSupport
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EnvironmentSupport
import skip.ui.EnvironmentValues
import skip.ui.Renderable
import skip.ui.StateSupport
import skip.ui.View

/**
 * Kotlin side of a Swift view: it holds no UI logic of its own, and every decision about content,
 * environment use and state meaning is delegated through the peer handle to the native functions
 * declared at the end of the class.
 */
class HomeView: View, SwiftPeerBridged, SwiftProjecting {
    /**
     * Handle of the Swift peer this view speaks for; SwiftObjectNil marks that no peer is held,
     * which is the value left behind after finalize.
     */
    var Swift_peer: Long

    constructor(swiftPeer: Long, marker: SwiftPeerMarker?) {
        // The handle is stored as given, and finalize later passes this same value to
        // Swift_release, so this object is responsible for releasing it once.
        Swift_peer = swiftPeer
    }

    /**
     * Called by the JVM when the object is garbage collected, so the release happens at an
     * unpredictable time and on a finalizer thread rather than during composition; the field is
     * reset afterwards so the handle is not kept once Swift has released it.
     */
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = SwiftObjectNil
    }

    /**
     * Exposes the handle so other bridged objects can compare against it in their own equals.
     */
    override fun Swift_peer(): Long {
        return Swift_peer
    }

    /**
     * Identity is the Swift peer, not the Kotlin instance: two wrappers for the same handle are
     * equal even if they are different objects or different bridged classes, while null or any
     * non-bridged value is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) {
            return false
        }
        return Swift_peer == other.Swift_peer()
    }

    /**
     * Consistent with equals, because equal handles give equal hashes; Long.hashCode folds the
     * high and low 32 bits together with xor, so handle 0x1_0000_0001 hashes to 0.
     */
    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    /**
     * Projection is decided entirely on the Swift side, and options is passed through unchanged.
     */
    override fun Swift_projection(options: Int): Function0<Any> {
        return Swift_projectionImpl(options)
    }

    /**
     * The builder is evaluated lazily, so Swift is asked for the body each time the builder
     * composes rather than once here; if Swift returns no view, nothing is composed and the result
     * is still ComposeResult.ok.
     */
    override fun body(): View {
        return ComposeBuilder({ composectx: ComposeContext ->
            Swift_composableBody(Swift_peer)?.Compose(composectx) ?: ComposeResult.ok
        })
    }

    /**
     * Environment values are synced first, then state, then the base evaluation runs, so all of
     * Swift's inputs are set before super.Evaluate is called; the unchecked cast of
     * context.stateSaver is what the suppression covers.
     */
    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun Evaluate(context: ComposeContext, options: Int): kotlin.collections.List<Renderable> {
        // Each environment key is a pair of calls: Swift returns a String key,
        // EnvironmentValues.shared.bridged turns it into an EnvironmentSupport, and the matching
        // sync call hands that back to the peer; these run on every evaluation and are not
        // remembered.
        Swift_syncEnvironment_colorScheme(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_colorScheme(Swift_peer)))
        // The init and sync calls of a pair must name the same key, because mixing them, for
        // example hSize's key with vSize's sync, would give Swift the support for the wrong value
        // without any error.
        Swift_syncEnvironment_hSize(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_hSize(Swift_peer)))
        Swift_syncEnvironment_vSize(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_vSize(Swift_peer)))
        Swift_syncEnvironment_rules(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_rules(Swift_peer)))
        Swift_syncEnvironment_scoreboard(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_scoreboard(Swift_peer)))
        Swift_syncEnvironment_layout(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_layout(Swift_peer)))
        Swift_syncEnvironment_gc(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_gc(Swift_peer)))
        Swift_syncEnvironment_dailyStatus(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_dailyStatus(Swift_peer)))
        Swift_syncEnvironment_cmdSettings(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_cmdSettings(Swift_peer)))
        Swift_syncEnvironment_storefront(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_storefront(Swift_peer)))
        // openURL follows the same pattern as the other keys; adding a key means adding its init
        // and sync declarations and another line in this group before the state blocks.
        Swift_syncEnvironment_openURL(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_openURL(Swift_peer)))

        // Each state is remembered across recompositions; a missing restored value is re-created from Swift.
        val selectedLanguageState = rememberSaveable(stateSaver = context.stateSaver as Saver<AppStorageSupport, Any>) { mutableStateOf(Swift_initState_selectedLanguage(Swift_peer)) }
        // The remembered value is read as nullable because a restored state may hold null; after
        // the if, the local is non-null on both paths, and the holder keeps the same object for
        // later recompositions.
        var selectedLanguage: AppStorageSupport? = selectedLanguageState.value
        if (selectedLanguage == null) {
            selectedLanguage = Swift_initState_selectedLanguage(Swift_peer)
            selectedLanguageState.value = selectedLanguage
        }
        // Sync runs on every evaluation, not only when the holder was created. On the first
        // composition the init lambda runs once and the value is synced; on recomposition the
        // remembered object is reused and synced again; after a restore that yields null, a fresh
        // object is created, stored and synced.
        Swift_syncState_selectedLanguage(Swift_peer, selectedLanguage)

        // selection is held as StateSupport while selectedLanguage is AppStorageSupport; the Saver
        // cast and the local's type must match the type used by that field's external init and
        // sync functions.
        val selectionState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_selection(Swift_peer)) }
        var selection: StateSupport? = selectionState.value
        if (selection == null) {
            selection = Swift_initState_selection(Swift_peer)
            selectionState.value = selection
        }
        Swift_syncState_selection(Swift_peer, selection)

        // showDetails uses the AppStorageSupport path like selectedLanguage, gridBannerDone,
        // gridBannerShows and gridScrollY; the other fifteen fields use StateSupport.
        val showDetailsState = rememberSaveable(stateSaver = context.stateSaver as Saver<AppStorageSupport, Any>) { mutableStateOf(Swift_initState_showDetails(Swift_peer)) }
        var showDetails: AppStorageSupport? = showDetailsState.value
        if (showDetails == null) {
            showDetails = Swift_initState_showDetails(Swift_peer)
            showDetailsState.value = showDetails
        }
        Swift_syncState_showDetails(Swift_peer, showDetails)

        // gridBannerDone and gridBannerShows are separate holders with separate init and sync
        // calls, so each is restored or re-created on its own.
        val gridBannerDoneState = rememberSaveable(stateSaver = context.stateSaver as Saver<AppStorageSupport, Any>) { mutableStateOf(Swift_initState_gridBannerDone(Swift_peer)) }
        var gridBannerDone: AppStorageSupport? = gridBannerDoneState.value
        if (gridBannerDone == null) {
            gridBannerDone = Swift_initState_gridBannerDone(Swift_peer)
            gridBannerDoneState.value = gridBannerDone
        }
        Swift_syncState_gridBannerDone(Swift_peer, gridBannerDone)

        val gridBannerShowsState = rememberSaveable(stateSaver = context.stateSaver as Saver<AppStorageSupport, Any>) { mutableStateOf(Swift_initState_gridBannerShows(Swift_peer)) }
        var gridBannerShows: AppStorageSupport? = gridBannerShowsState.value
        if (gridBannerShows == null) {
            gridBannerShows = Swift_initState_gridBannerShows(Swift_peer)
            gridBannerShowsState.value = gridBannerShows
        }
        Swift_syncState_gridBannerShows(Swift_peer, gridBannerShows)

        // rememberSaveable keys its saved values by position in the composition, so these blocks
        // must run unconditionally and in a fixed order; putting one inside a branch or reordering
        // them would make restored values land on the wrong field.
        val previewSizeState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_previewSize(Swift_peer)) }
        var previewSize: StateSupport? = previewSizeState.value
        if (previewSize == null) {
            previewSize = Swift_initState_previewSize(Swift_peer)
            previewSizeState.value = previewSize
        }
        Swift_syncState_previewSize(Swift_peer, previewSize)

        val showPreviewState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_showPreview(Swift_peer)) }
        var showPreview: StateSupport? = showPreviewState.value
        if (showPreview == null) {
            showPreview = Swift_initState_showPreview(Swift_peer)
            showPreviewState.value = showPreview
        }
        Swift_syncState_showPreview(Swift_peer, showPreview)

        // barHeight follows the same create, restore and sync steps; nothing in Kotlin reads the
        // value, which is only carried between Compose and Swift.
        val barHeightState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_barHeight(Swift_peer)) }
        var barHeight: StateSupport? = barHeightState.value
        if (barHeight == null) {
            barHeight = Swift_initState_barHeight(Swift_peer)
            barHeightState.value = barHeight
        }
        Swift_syncState_barHeight(Swift_peer, barHeight)

        val showFiltersState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_showFilters(Swift_peer)) }
        var showFilters: StateSupport? = showFiltersState.value
        if (showFilters == null) {
            showFilters = Swift_initState_showFilters(Swift_peer)
            showFiltersState.value = showFilters
        }
        Swift_syncState_showFilters(Swift_peer, showFilters)

        // starFilter and gameRatings are synced one after the other but independently; Kotlin sets
        // no order between their values beyond the call order shown.
        val starFilterState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_starFilter(Swift_peer)) }
        var starFilter: StateSupport? = starFilterState.value
        if (starFilter == null) {
            starFilter = Swift_initState_starFilter(Swift_peer)
            starFilterState.value = starFilter
        }
        Swift_syncState_starFilter(Swift_peer, starFilter)

        val gameRatingsState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_gameRatings(Swift_peer)) }
        var gameRatings: StateSupport? = gameRatingsState.value
        if (gameRatings == null) {
            gameRatings = Swift_initState_gameRatings(Swift_peer)
            gameRatingsState.value = gameRatings
        }
        Swift_syncState_gameRatings(Swift_peer, gameRatings)

        val tabSelectionState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_tabSelection(Swift_peer)) }
        var tabSelection: StateSupport? = tabSelectionState.value
        if (tabSelection == null) {
            tabSelection = Swift_initState_tabSelection(Swift_peer)
            tabSelectionState.value = tabSelection
        }
        Swift_syncState_tabSelection(Swift_peer, tabSelection)

        // tip, like every block here, calls the init function at most twice in one evaluation:
        // once inside the remember lambda on first composition and once more only if the
        // remembered value is null.
        val tipState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_tip(Swift_peer)) }
        var tip: StateSupport? = tipState.value
        if (tip == null) {
            tip = Swift_initState_tip(Swift_peer)
            tipState.value = tip
        }
        Swift_syncState_tip(Swift_peer, tip)

        val showSectionsState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_showSections(Swift_peer)) }
        var showSections: StateSupport? = showSectionsState.value
        if (showSections == null) {
            showSections = Swift_initState_showSections(Swift_peer)
            showSectionsState.value = showSections
        }
        Swift_syncState_showSections(Swift_peer, showSections)

        val menuResetIDState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_menuResetID(Swift_peer)) }
        var menuResetID: StateSupport? = menuResetIDState.value
        if (menuResetID == null) {
            menuResetID = Swift_initState_menuResetID(Swift_peer)
            menuResetIDState.value = menuResetID
        }
        Swift_syncState_menuResetID(Swift_peer, menuResetID)

        // didLogInitialSelect lives in a saveable holder like the others, so whatever Swift stores
        // in it persists across recompositions and restores instead of being rebuilt on each
        // evaluation.
        val didLogInitialSelectState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_didLogInitialSelect(Swift_peer)) }
        var didLogInitialSelect: StateSupport? = didLogInitialSelectState.value
        if (didLogInitialSelect == null) {
            didLogInitialSelect = Swift_initState_didLogInitialSelect(Swift_peer)
            didLogInitialSelectState.value = didLogInitialSelect
        }
        Swift_syncState_didLogInitialSelect(Swift_peer, didLogInitialSelect)

        val updateOfferState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_updateOffer(Swift_peer)) }
        var updateOffer: StateSupport? = updateOfferState.value
        if (updateOffer == null) {
            updateOffer = Swift_initState_updateOffer(Swift_peer)
            updateOfferState.value = updateOffer
        }
        Swift_syncState_updateOffer(Swift_peer, updateOffer)

        val showPopularState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_showPopular(Swift_peer)) }
        var showPopular: StateSupport? = showPopularState.value
        if (showPopular == null) {
            showPopular = Swift_initState_showPopular(Swift_peer)
            showPopularState.value = showPopular
        }
        Swift_syncState_showPopular(Swift_peer, showPopular)

        // restoringSelection is synced before gridScrollY, and both are synced before
        // super.Evaluate, so Swift sees both values during the base evaluation.
        val restoringSelectionState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_restoringSelection(Swift_peer)) }
        var restoringSelection: StateSupport? = restoringSelectionState.value
        if (restoringSelection == null) {
            restoringSelection = Swift_initState_restoringSelection(Swift_peer)
            restoringSelectionState.value = restoringSelection
        }
        Swift_syncState_restoringSelection(Swift_peer, restoringSelection)

        // gridScrollY is the last saveable slot; any new state block added after it keeps the
        // positions of the existing ones unchanged.
        val gridScrollYState = rememberSaveable(stateSaver = context.stateSaver as Saver<AppStorageSupport, Any>) { mutableStateOf(Swift_initState_gridScrollY(Swift_peer)) }
        var gridScrollY: AppStorageSupport? = gridScrollYState.value
        if (gridScrollY == null) {
            gridScrollY = Swift_initState_gridScrollY(Swift_peer)
            gridScrollYState.value = gridScrollY
        }
        Swift_syncState_gridScrollY(Swift_peer, gridScrollY)

        // The base View evaluation runs only after all environment and state syncs above have
        // completed.
        return super.Evaluate(context, options)
    }

    /**
     * A null result is allowed and is handled in body() by composing nothing.
     */
    private external fun Swift_composableBody(peer: Long): View?

    private external fun Swift_initEnvironment_colorScheme(peer: Long): String

    /**
     * The external functions are implemented natively and bound at runtime; calling one before its
     * native library is loaded throws UnsatisfiedLinkError.
     */
    private external fun Swift_syncEnvironment_colorScheme(peer: Long, support: EnvironmentSupport)

    /**
     * Each environment init returns the key String that EnvironmentValues.shared.bridged resolves
     * in Evaluate.
     */
    private external fun Swift_initEnvironment_hSize(peer: Long): String

    private external fun Swift_syncEnvironment_hSize(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_vSize(peer: Long): String

    private external fun Swift_syncEnvironment_vSize(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_rules(peer: Long): String

    private external fun Swift_syncEnvironment_rules(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_scoreboard(peer: Long): String

    private external fun Swift_syncEnvironment_scoreboard(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_layout(peer: Long): String

    private external fun Swift_syncEnvironment_layout(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_gc(peer: Long): String

    private external fun Swift_syncEnvironment_gc(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_dailyStatus(peer: Long): String

    private external fun Swift_syncEnvironment_dailyStatus(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_cmdSettings(peer: Long): String

    private external fun Swift_syncEnvironment_cmdSettings(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_storefront(peer: Long): String

    private external fun Swift_syncEnvironment_storefront(peer: Long, support: EnvironmentSupport)

    private external fun Swift_initEnvironment_openURL(peer: Long): String

    private external fun Swift_syncEnvironment_openURL(peer: Long, support: EnvironmentSupport)

    /**
     * Each state init creates a new support object for the peer, and the matching sync passes back
     * the instance Compose is holding, which may be a restored one.
     */
    private external fun Swift_initState_selectedLanguage(peer: Long): AppStorageSupport

    private external fun Swift_syncState_selectedLanguage(peer: Long, support: AppStorageSupport)

    /**
     * StateSupport pairs are used for the fifteen fields declared with that type; their signatures
     * must match the Saver casts in Evaluate.
     */
    private external fun Swift_initState_selection(peer: Long): StateSupport

    private external fun Swift_syncState_selection(peer: Long, support: StateSupport)

    private external fun Swift_initState_showDetails(peer: Long): AppStorageSupport

    private external fun Swift_syncState_showDetails(peer: Long, support: AppStorageSupport)

    private external fun Swift_initState_gridBannerDone(peer: Long): AppStorageSupport

    private external fun Swift_syncState_gridBannerDone(peer: Long, support: AppStorageSupport)

    private external fun Swift_initState_gridBannerShows(peer: Long): AppStorageSupport

    private external fun Swift_syncState_gridBannerShows(peer: Long, support: AppStorageSupport)

    private external fun Swift_initState_previewSize(peer: Long): StateSupport

    private external fun Swift_syncState_previewSize(peer: Long, support: StateSupport)

    private external fun Swift_initState_showPreview(peer: Long): StateSupport

    private external fun Swift_syncState_showPreview(peer: Long, support: StateSupport)

    private external fun Swift_initState_barHeight(peer: Long): StateSupport

    private external fun Swift_syncState_barHeight(peer: Long, support: StateSupport)

    private external fun Swift_initState_showFilters(peer: Long): StateSupport

    private external fun Swift_syncState_showFilters(peer: Long, support: StateSupport)

    private external fun Swift_initState_starFilter(peer: Long): StateSupport

    private external fun Swift_syncState_starFilter(peer: Long, support: StateSupport)

    private external fun Swift_initState_gameRatings(peer: Long): StateSupport

    private external fun Swift_syncState_gameRatings(peer: Long, support: StateSupport)

    private external fun Swift_initState_tabSelection(peer: Long): StateSupport

    private external fun Swift_syncState_tabSelection(peer: Long, support: StateSupport)

    private external fun Swift_initState_tip(peer: Long): StateSupport

    private external fun Swift_syncState_tip(peer: Long, support: StateSupport)

    private external fun Swift_initState_showSections(peer: Long): StateSupport

    private external fun Swift_syncState_showSections(peer: Long, support: StateSupport)

    private external fun Swift_initState_menuResetID(peer: Long): StateSupport

    private external fun Swift_syncState_menuResetID(peer: Long, support: StateSupport)

    private external fun Swift_initState_didLogInitialSelect(peer: Long): StateSupport

    private external fun Swift_syncState_didLogInitialSelect(peer: Long, support: StateSupport)

    private external fun Swift_initState_updateOffer(peer: Long): StateSupport

    private external fun Swift_syncState_updateOffer(peer: Long, support: StateSupport)

    private external fun Swift_initState_showPopular(peer: Long): StateSupport

    private external fun Swift_syncState_showPopular(peer: Long, support: StateSupport)

    private external fun Swift_initState_restoringSelection(peer: Long): StateSupport

    private external fun Swift_syncState_restoringSelection(peer: Long, support: StateSupport)

    /**
     * gridScrollY is the last AppStorageSupport pair, and its types match the cast used in its
     * Evaluate block.
     */
    private external fun Swift_initState_gridScrollY(peer: Long): AppStorageSupport

    private external fun Swift_syncState_gridScrollY(peer: Long, support: AppStorageSupport)

    /**
     * Receives the options from Swift_projection unchanged and returns whatever function the
     * native side supplies.
     */
    private external fun Swift_projectionImpl(options: Int): Function0<Any>

    /**
     * Called only from finalize in this class, with the handle stored by the constructor.
     */
    private external fun Swift_release(peer: Long)
}
