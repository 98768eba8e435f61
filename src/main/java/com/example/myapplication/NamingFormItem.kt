/*
 * Shows the naming request form as a lazy-list item and, on each generate tap, decides which quota
 * pays for the run. Form edits go to the view model as update functions. A VIP generates directly;
 * otherwise a promo use is consumed in the coroutine scope, or else one daily free use is spent
 * through UsageManager. The count under the form comes from the constructor's promoRemaining or
 * from the shared dailyRemaining state, which this item rewrites after it spends a daily use.
 */
package com.example.myapplication

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.myapplication.model.NamingRequest
import com.example.myapplication.network.PromoManager
import com.example.myapplication.network.UserManager
import com.example.myapplication.utils.UsageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NamingFormItem(
    private val viewModel: NamingViewModel,
    private val submitScope: CoroutineScope,
    private val context: Context,
    private val promoRemaining: Int,
    private val formData: State<NamingRequest>,
    private val dailyRemaining: MutableIntState,
    private val uiState: State<NamingUiState>
) : NamingUiItem {
    @Composable
    override fun LazyItemScope.Content() {
        val currentFormData = formData.value

        // Remembered per view model so the callback stays the same object across recompositions;
        // each call passes a function that maps the old request to the new one.
        val onFormDataChange: ((NamingRequest) -> NamingRequest) -> Unit = remember(viewModel) {
            { update -> viewModel.updateFormData(update) }
        }

        val onGenerateNames: () -> Unit = remember(viewModel, submitScope, context) {
            {
                // VIP users generate without touching any quota.
                if (UserManager.isVip) {
                    viewModel.generateNames()
                } else {
                    // Checks the live UserManager count, not the promoRemaining passed to this
                    // item, and needs a current user for the promo call.
                    if (UserManager.promoRemaining > 0 && UserManager.currentUser != null) {
                        // Promo consumption runs in the given scope, and generation waits for its
                        // result.
                        submitScope.launch {
                            val consumeResult =
                                PromoManager.consumePromoOnce(UserManager.currentUser!!)
                            if (consumeResult.isSuccess) {
                                UserManager.refreshUserInfo()
                                viewModel.generateNames()
                            }
                            // Fall back to the daily free quota when the promo use could not be consumed
                            if (consumeResult.isFailure) {
                                if (UsageManager.canUse(context)) {
                                    UsageManager.incrementUsage(
                                        context
                                    )
                                    // Rereads the remaining count after incrementing, so the form
                                    // shows the count after the use just spent.
                                    dailyRemaining.intValue =
                                        UsageManager.getRemainingUsage(
                                            context
                                        )
                                    viewModel.generateNames()
                                } else {
                                    Toast.makeText(
                                        context,
                                        "消耗促销次数失败且今日免费次数已用完",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } else {
                        // With no usable promo, the daily free quota is spent at once on the tap,
                        // and a toast tells the user when it has run out.
                        if (UsageManager.canUse(context)) {
                            UsageManager.incrementUsage(context)
                            dailyRemaining.intValue =
                                UsageManager.getRemainingUsage(
                                    context
                                )
                            viewModel.generateNames()
                        } else {
                            Toast.makeText(context, "今日免费次数已用完，请明天再来或到“我的“开通VIP", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        }

        // remainingUsage is -1 for VIP, otherwise the promo count when it is positive, else the
        // daily count. For example, a non-VIP with promoRemaining 2 sees 2 with
        // showingPromoRemaining true, and with 0 sees dailyRemaining with it false. The button
        // shows as generating while the state is Loading.
        FormSection(
            formData = currentFormData,
            onFormDataChange = onFormDataChange,
            onGenerateNames = onGenerateNames,
            isGenerating = uiState.value is NamingUiState.Loading,
            remainingUsage = if (UserManager.isVip) -1
                else if (promoRemaining > 0) promoRemaining else dailyRemaining.intValue,
            showingPromoRemaining = (!UserManager.isVip) && (promoRemaining > 0)
        )
    }
}
