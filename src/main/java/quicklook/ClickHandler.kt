package quicklook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.EfileBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.EfileQuickLookLandingFragment
import com.fentafen.athome.util.AppPreferences
import efile.EfileStatusViewModel

/**
 * The e-file Quick Look screen. It binds itself as the layout's click handler; the icon goes back
 * to the landing page, and the toggle shows whether Quick Look is on. Leaving the screen tells the
 * listener it was dismissed.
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
        return binding.root
    }

    override fun onClick(view: View) {
        if (view === binding.icon) {
            requireActivity().onBackPressed()
        } else if (view === binding.toggle) {
            binding.toggle.isChecked = AppPreferences.isQuickLookEnabled()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener?.onQuickLookDismissed()
    }
}
