package com.velrotor.reader.base.modules

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder a module creates for its row in the module container's list.
 */
open class ModuleViewHolder(open val view: View) : RecyclerView.ViewHolder(view)
