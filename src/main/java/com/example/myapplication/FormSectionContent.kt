/*
 * Renders an editable form for a NamingRequest and a submit button, without keeping its own copy
 * of the request. Each edit is sent up through onUpdate as a transform that copies the request
 * with one or more fields changed. The caller applies that transform and passes the result back as
 * formData, which drives the next recomposition. The only local state is whether the date picker
 * is open. Submitting calls onSubmit with no checks here. While isLoading is true, the button is
 * disabled and shows a spinner.
 */
package com.example.myapplication

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.myapplication.model.FiveElements
import com.example.myapplication.model.NamingRequest

/**
 * onUpdate takes a function instead of a finished request, so the caller applies each change to
 * the request it currently holds. For example, typing "Li" sends { r -> r.copy(surname = "Li") },
 * and every other field is kept from r. remainingCount of -1 has a special meaning in the footer
 * text below.
 */
@Composable
internal fun ColumnScope.FormSectionContent(
    onUpdate: ((NamingRequest) -> NamingRequest) -> Unit,
    formData: NamingRequest,
    isLoading: Boolean,
    onSubmit: () -> Unit,
    remainingCount: Int,
    isPromo: Boolean
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                LabelText("姓氏 *")
                // The trailing clear icon is composed only while the surname is non-empty, so it
                // disappears once the field is cleared.
                OutlinedTextField(
                    value = formData.surname, onValueChange = { onUpdate { r -> r.copy(surname = it) } },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
                        focusedBorderColor = Color(0xFFCC3333), unfocusedBorderColor = Color.LightGray
                    ),
                    placeholder = { Text("请输入姓氏") },
                    trailingIcon = {
                        if (formData.surname.isNotEmpty()) {
                            // The icon has a null content description. Clicking it writes an empty
                            // surname, which also removes the icon on the next recomposition.
                            Icon(Icons.Default.Cancel, null, tint = Color.Gray,
                                modifier = Modifier.clickable { onUpdate { r -> r.copy(surname = "") } }.size(16.dp))
                        }
                    }
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                LabelText("生日 *")
                // The flag is remembered in this composable rather than stored in formData, so an
                // open picker is purely a UI matter and never reaches the request.
                var showDatePicker by remember { mutableStateOf(false) }
                Box {
                    // With readOnly and an empty onValueChange, typing cannot change the birthday;
                    // the only way to change it is the picker below.
                    OutlinedTextField(
                        value = formData.birthday, onValueChange = {},
                        modifier = Modifier.fillMaxWidth(), readOnly = true, singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
                            focusedBorderColor = Color(0xFFCC3333), unfocusedBorderColor = Color.LightGray
                        ),
                        placeholder = { Text("请选择生日") }
                    )
                    // Overlay catches taps, since a read-only field does not report clicks
                    Box(modifier = Modifier.matchParentSize().clickable { showDatePicker = true })
                }
                if (showDatePicker) {
                    // One copy call writes all seven date fields together, which keeps the
                    // displayed solar text and the numeric year, month, day, hour, minute and
                    // lunar flag in agreement. Dismissing the sheet without a selection only
                    // closes it and leaves formData untouched.
                    DatePickerBottomSheet(initialValue = formData.birthday, onDismiss = { showDatePicker = false },
                        onDateSelected = { solar, y, m, d, h, mi, lunar -> onUpdate { r -> r.copy(birthday = solar, birthYear = y, birthMonth = m, birthDay = d, birthHour = h, birthMinute = mi, isLunarDate = lunar) }; showDatePicker = false })
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                LabelText("定字(选填)")
                // The text is passed through unchanged, with no length or character limit applied
                // here.
                OutlinedTextField(
                    value = formData.fixedChar,
                    onValueChange = { onUpdate { r -> r.copy(fixedChar = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
                        focusedBorderColor = Color(0xFFCC3333), unfocusedBorderColor = Color.LightGray
                    ),
                    placeholder = { Text("请输入定字") }
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                LabelText("姓名字数")
                // Only 2, 3 or 4 can be chosen. labelMapper turns each value into its label, so 3
                // is shown as "3字".
                SimpleDropdown(options = listOf(2, 3, 4), selected = formData.charCount,
                    onSelected = { onUpdate { r -> r.copy(charCount = it) } }, labelMapper = { "${it}字" })
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        LabelText("五行属性 (名字第一个和第二个字) 选填")
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                // ANY is filtered out of the options, so the list offers only the five concrete
                // elements. In iconMapper, the else branch returns null, meaning there is no icon
                // for any value other than those five.
                SimpleDropdown(options = FiveElements.values().filter { it != FiveElements.ANY },
                    selected = formData.element1,
                    onSelected = { onUpdate { r -> r.copy(element1 = it) } }, labelMapper = { it.label },
                    iconMapper = {
                        when (it) {
                            FiveElements.METAL -> R.drawable.wx1
                            FiveElements.WOOD -> R.drawable.wx2
                            FiveElements.WATER -> R.drawable.wx3
                            FiveElements.FIRE -> R.drawable.wx4
                            FiveElements.EARTH -> R.drawable.wx5
                            else -> null
                        }
                    })
            }
            Column(modifier = Modifier.weight(1f)) {
                // This is the same dropdown as the one above, but it writes element2. The option
                // filter and the icon mapping are duplicated, so a change to one must be copied to
                // the other.
                SimpleDropdown(options = FiveElements.values().filter { it != FiveElements.ANY },
                    selected = formData.element2,
                    onSelected = { onUpdate { r -> r.copy(element2 = it) } }, labelMapper = { it.label },
                    iconMapper = {
                        when (it) {
                            FiveElements.METAL -> R.drawable.wx1
                            FiveElements.WOOD -> R.drawable.wx2
                            FiveElements.WATER -> R.drawable.wx3
                            FiveElements.FIRE -> R.drawable.wx4
                            FiveElements.EARTH -> R.drawable.wx5
                            else -> null
                        }
                    })
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The row's click handler flips r.useCommonChars from the caller's current request rather
        // than reading formData. A toggle therefore acts on the latest value even if formData is a
        // recomposition behind. Clicking the label text toggles the option too.
        Row(
            modifier = Modifier.clickable { onUpdate { r -> r.copy(useCommonChars = !r.useCommonChars) } },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox sets the flag to the value it reports instead of inverting it, so
            // repeated callbacks with the same value have no further effect.
            Checkbox(
                checked = formData.useCommonChars, onCheckedChange = { onUpdate { r -> r.copy(useCommonChars = it) } },
                colors = CheckboxDefaults.colors(checkedColor = Color(0xFFCC3333), uncheckedColor = Color.Gray)
            )
            Text("启用常用字筛选", color = Color(0xFF5D4037), fontSize = 14.sp)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Disabling the button while loading stops onSubmit from being called again until the
            // caller clears isLoading.
            Button(
                onClick = onSubmit, modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !isLoading, shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC3333), disabledContainerColor = Color.LightGray),
                content = {
                    if (isLoading) { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White) }
                    else { Text("开始免费起名", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Three cases are checked in order. remainingCount of -1 shows the unlimited VIP text
            // whatever isPromo is. Otherwise, isPromo shows the promotional count. Otherwise, the
            // daily text is shown, so remainingCount 2 with isPromo false gives "每日免费3次/还剩2次". The
            // daily figure 3 is a literal in the string and is not computed from any value.
            Text(
                text = if (remainingCount == -1) "VIP会员不限次数" else if (isPromo) "免费起名机会: ${remainingCount}次" else "每日免费3次/还剩${remainingCount}次",
                color = Color.Gray, fontSize = 12.sp
            )
        }
    }
}
