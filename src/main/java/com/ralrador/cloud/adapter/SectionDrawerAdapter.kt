/*
 * Binds each section's title and body into a drawer item, giving DrawerAdapter the section count
 * and content layout and letting its own binding run first.
 */
package com.ralrador.cloud.adapter

import androidx.appcompat.widget.AppCompatTextView
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvSection

class SectionDrawerAdapter(private val sections: List<BlodkorvSection>) : DrawerAdapter(sections.size, R.layout.layout_drawer_with_content) {
    override fun onBindViewHolder(holder: DrawerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.itemView.findViewById<AppCompatTextView>(R.id.drawer_title).text = sections[position].title
        holder.itemView.findViewById<AppCompatTextView>(R.id.drawer_body).text = sections[position].body
    }
}
