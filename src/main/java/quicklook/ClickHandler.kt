package quicklook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.EfileBinding
import app.repository.AppRepository
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.EfileQuickLookLandingFragment
import com.fentafen.athome.util.AppPreferences
import efile.EfileStatusViewModel
import kotlinx.coroutines.launch

/**
 * The e-file Quick Look screen. It binds itself as the layout's click handler; the icon goes back
 * to the landing page, and the toggle turns Quick Look on (a peek token from the backend, kept for
 * the status screen and the widgets, which then read the status with it) or off (the tokens
 * dropped). Leaving the screen tells the listener it was dismissed.
 */
class ClickHandler : Fragment(), efile.ClickHandler {

    private var listener: EfileQuickLookLandingFragment.QuickLookListener? = null
    private lateinit var binding: EfileBinding

    fun setListener(listener: EfileQuickLookLandingFragment.QuickLookListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_efile_qick_look, container, false)
        binding.setViewModel(this)
        binding.setPresenter(ViewModelProvider(this).get(EfileStatusViewModel::class.java))
        binding.toggle.isChecked = AppPreferences.isQuickLookEnabled()
        // getRoot(): the binding's field named root is the layout's inner container, not its root
        return binding.getRoot()
    }

    override fun onClick(view: View) {
        if (view === binding.icon) {
            requireActivity().onBackPressed()
        } else if (view === binding.toggle) {
            if (binding.toggle.isChecked) {
                viewLifecycleOwner.lifecycleScope.launch {
                    AppRepository.createPeekToken()
                    AppPreferences.setEFileStatusCheck(AppPreferences.isQuickLookEnabled())
                    binding.toggle.isChecked = AppPreferences.isQuickLookEnabled()
                }
            } else {
                AppPreferences.putString("peek-token", "")
                AppPreferences.putString("peek-token-widget", "")
                AppPreferences.setEFileStatusCheck(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener?.onQuickLookDismissed()
    }
}
