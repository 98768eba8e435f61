/*
 * Shared form widgets for the home screen: the red title header with its VIP button, the card that
 * frames the naming form, a bold field label and a generic dropdown. FormSection only wraps
 * FormSectionContent and passes every argument through, so the form state and its updates stay
 * with the caller. SimpleDropdown keeps no record of the choice itself. It shows whatever selected
 * value it is given, reports picks through onSelected and tracks only whether its menu is open;
 * the date sheet's year, month, day and time pickers use it this way.
 */
package com.example.myapplication

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.myapplication.model.NamingRequest

@Composable
fun TopHeader(onVipClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color(0xFFCC3333)).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the title take the free width, which pushes the VIP button to the end of
        // the row.
        Text("宝贝起名", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Button(onClick = onVipClick, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD54F), contentColor = Color(0xFF5D4037))) {
            Text("开通VIP")
        }
    }
}

/**
 * onFormDataChange takes a transform from the current request to a new one rather than a finished
 * request, so each edit is expressed relative to the latest value.
 */
@Composable
fun FormSection(
    formData: NamingRequest,
    onFormDataChange: ((NamingRequest) -> NamingRequest) -> Unit,
    onGenerateNames: () -> Unit,
    isGenerating: Boolean,
    remainingUsage: Int,
    showingPromoRemaining: Boolean
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFCF9F2)),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The arguments are reordered here to match FormSectionContent's own parameter order.
        FormSectionContent(onFormDataChange, formData, isGenerating, onGenerateNames, remainingUsage, showingPromoRemaining)
    }
}

/**
 * Brown bold caption with bottom padding, placed above a form field.
 */
@Composable
fun LabelText(text: String) {
    Text(text, color = Color(0xFF5D4037), fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
}

/**
 * The Box anchors the menu to the field row so that the menu opens at the field. selected need not
 * appear in options, because the field text comes from labelMapper(selected) directly.
 */
@Composable
fun <T> SimpleDropdown(
    options: List<T>,
    selected: T,
    onSelected: (T) -> Unit,
    labelMapper: (T) -> String,
    iconMapper: (T) -> Int? = { null }
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp)
                .background(Color.White, RoundedCornerShape(4.dp))
                .clickable { expanded = true }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With the default iconMapper this is null, so neither the icon nor its spacer is
            // drawn.
            iconMapper(selected)?.let {
                OptionIcon(it)
                Spacer(Modifier.width(8.dp))
            }
            Text(labelMapper(selected), modifier = Modifier.weight(1f))
            Icon(Icons.Default.ArrowDropDown, null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an item reports it first and then closes the menu; onDismissRequest closes
            // the menu without reporting a choice.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(labelMapper(option)) },
                    leadingIcon = iconMapper(option)?.let { { OptionIcon(it) } },
                    onClick = { onSelected(option); expanded = false }
                )
            }
        }
    }
}

/**
 * drawable is a resource id; Color.Unspecified keeps the drawable's own colours instead of tinting
 * it.
 */
@Composable
private fun OptionIcon(drawable: Int) {
    Icon(painterResource(drawable), null, tint = Color.Unspecified, modifier = Modifier.size(20.dp))
}
