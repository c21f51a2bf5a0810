/*
 * Shows a searchable list of directory members in a RecyclerView and turns taps on a row into a
 * phone call, SMS, WhatsApp chat, new contact or profile screen. The constructor's list is never
 * changed. filteredContacts holds what is on screen: getFilter replaces it and notifies the
 * adapter, and item count, binding and every click handler index into it. Each row's course and
 * batch come from findOrgProfile, which prefers the organisation of the SessionManager fetched
 * once in init. Rows are created in onCreateViewHolder and filled in onBindViewHolder.
 */
package app.directory.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.error.NetworkErrorParser
import app.nearby.fragment.DirectoryRowListener
import app.session.SessionManager
import app.util.StringUtils
import com.elrafen.infi.R
import com.elrafen.infi.model.DirectoryUser
import com.elrafen.infi.model.OrgProfile
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Locale

class DirectoryAdapter(
    private val context: Activity,
    private val contactList: List<DirectoryUser>,
    private val listener: DirectoryAdapter.ContactClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Starts as the same list as contactList, so every contact shows until a filter publishes.
     * After that it is replaced as a whole and never changed in place.
     */
    private var filteredContacts: List<DirectoryUser> = contactList
    /**
     * Compared case-insensitively with "all batch", so "ALL BATCH" also turns batch filtering off.
     * Any other value must equal OrgProfile.batch.toString() exactly, for example "2019".
     */
    private var batchFilter = "All batch"
    private val session: SessionManager
    /**
     * Shared by every Glide load in onBindViewHolder, so all thumbnails, including the
     * placeholder, are circle-cropped and cached on disk.
     */
    private val requestOptions: RequestOptions = RequestOptions
        .circleCropTransform()
        .diskCacheStrategy(DiskCacheStrategy.ALL)


    /**
     * Declares no methods. The row tap casts the listener to DirectoryRowListener, so the object
     * passed in must also implement that interface or the cast throws.
     */
    interface ContactClickListener {

    }

    // Filters by name, mobile number or course, and by batch unless all batches are selected
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val query = charSequence.toString()
                val filtered: MutableList<DirectoryUser> = ArrayList()
                for (contact in contactList) {
                    val orgProfile = findOrgProfile(contact)
                    // Both branches use the same text test: the name or course contains the query,
                    // ignoring case, or the mobile number contains it as typed. The else branch
                    // also requires a matching batch.
                    if (batchFilter.lowercase(Locale.getDefault()) == "all batch") {
                        if (contact.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                            || contact.activeMobileNumber.contains(query)
                            || orgProfile.course.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                        ) {
                            filtered.add(contact)
                        }
                    } else {
                        if (contact.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                            || contact.activeMobileNumber.contains(query)
                            || orgProfile.course.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                        ) {
                            // Example: batchFilter "2019" and query "ra". A contact named "Ravi"
                            // with batch 2019 is kept, while the same contact with batch 2020 is
                            // dropped even though the name matches.
                            if (orgProfile.batch.toString() == batchFilter) {
                                filtered.add(contact)
                            }
                        }
                    }
                }
                // Whatever performFiltering returns becomes the adapter's list in publishResults,
                // on the main thread together with the notify, so it must be a list of
                // DirectoryUser. The ArrayList built above satisfies the cast.
                val results = FilterResults()
                results.values = filtered
                return results
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                filteredContacts =
                    filterResults!!.values as ArrayList<DirectoryUser>
                // The filter computes no diff, so the whole list is rebound after each query.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = filteredContacts.size

    /**
     * Finds each child view once per holder so onBindViewHolder can reuse them when views are
     * recycled.
     */
    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val nameView: TextView = view.findViewById(R.id.name)
        val phoneView: TextView = view.findViewById(R.id.phone)
        val departmentView: TextView = view.findViewById(R.id.department)
        val batchView: TextView = view.findViewById(R.id.batch)
        val expendLayout: LinearLayout = view.findViewById(R.id.expend)
        val callButton: ImageView = view.findViewById(R.id.call)
        val addContactButton: TextView = view.findViewById(R.id.add_contact)
        val sendMessageButton: TextView = view.findViewById(R.id.send_msg)
        val whatsappButton: TextView = view.findViewById(R.id.whatsapp)

        init {

            // Reads adapterPosition when the tap happens, not at bind time. It therefore indexes
            // the current filtered list even after filtering has moved the row.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val contact = filteredContacts[adapterPosition]
                    val position = adapterPosition
                    (listener as DirectoryRowListener).onRowClick(contact, position)
                }
            })
            thumbnail.setOnClickListener(this)
            callButton.setOnClickListener(this)
            addContactButton.setOnClickListener(this)
            sendMessageButton.setOnClickListener(this)
            whatsappButton.setOnClickListener(this)
        }

        /**
         * One handler serves the five child views set up in init and chooses the action by view
         * id. The contact is looked up the same way as for a tap on the whole row.
         */
        override fun onClick(v: View?) {
            val contact = filteredContacts[adapterPosition]
            when (v!!.id) {
                R.id.call -> dial(contact.activeMobileNumber)
                R.id.add_contact -> addContact(contact)
                R.id.send_msg -> sendSms(contact.activeMobileNumber)
                R.id.whatsapp -> openWhatsApp(contact.activeMobileNumber)
                R.id.thumbnail -> openProfile(contact.id)
            }
        }
    }

    init {
        session = SessionManager.getInstance(context)
    }
    /**
     * ACTION_CALL needs CALL_PHONE, and the grant is checked below before startActivity.
     */
    @SuppressLint("MissingPermission")
    private fun dial(number: String) {
        val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            context.startActivity(callIntent)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                context,
                Manifest.permission.CALL_PHONE
            )
        ) {
            Toast.makeText(context, "Allow call permission", Toast.LENGTH_LONG).show()
            NetworkErrorParser.openAppSettings(context)
        } else {
            // First request. The answer goes to the activity's onRequestPermissionsResult with
            // request code 111, and this call does not dial.
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.CALL_PHONE),
                111
            )
        }
    }

    private fun openProfile(contactId: String) {
        // An empty id opens no screen. Otherwise ProfileActivity receives the id under the
        // "userId" extra.
        if (contactId.length > 0) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("userId", contactId)
            context.startActivity(intent)
        }
    }

    private fun openWhatsApp(number: String) {

          if (number.length > 0) {
            // The number goes into the query string exactly as stored, so WhatsApp receives
            // whatever format the directory holds.
            val uri = Uri.parse("https://api.whatsapp.com/send?phone=$number")
            val sendIntent = Intent(Intent.ACTION_VIEW, uri)
            // Limits which app can handle the link to the package named here.
            sendIntent.setPackage("com.whatsapp")
            try {
                ContextCompat.startActivity(this.context, Intent.createChooser(sendIntent, ""), null)
            } catch (e: ActivityNotFoundException) {
                // No app can handle the intent; nothing to do
            }
        }
    }

    private fun sendSms(number: String) {
        if (number.length > 0) {
            // The "sms" scheme opens a messaging app with the number filled in and no message
            // text.
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null))
            context.startActivity(smsIntent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ContactViewHolder
        val contact = filteredContacts[position]
        val course = findOrgProfile(contact)
        viewHolder.nameView.text = contact.name
        viewHolder.departmentView.text = course.course
        // A positive duration shows a range. For example, batch 2018 with duration 4 shows "2018-
        // 2022", and a duration of 0 shows just "2018".
        if (course.duration > 0) {
            viewHolder.batchView.text = course.batch.toString() + "- " + (course.batch + course.duration)
        } else {
            viewHolder.batchView.text = course.batch.toString()
        }
        // A missing or empty picture URL loads the bundled person icon instead, with the same
        // options.
        if (StringUtils.isNotEmpty(contact.thumbnailPicUrl)) {
            Glide.with(context).load(contact.thumbnailPicUrl).apply(requestOptions).into(viewHolder.thumbnail)
        } else {
            Glide.with(context).load(R.drawable.ic_person).apply(requestOptions).into(viewHolder.thumbnail)
        }
        // Both branches set visibility because holders are recycled. Otherwise a private contact
        // could show a public contact's earlier number.
        if (!contact.isPrivate) {
            viewHolder.phoneView.text = contact.activeMobileNumber
            viewHolder.phoneView.visibility = View.VISIBLE
            viewHolder.callButton.visibility = View.VISIBLE
        } else {
            viewHolder.phoneView.visibility = View.GONE
            viewHolder.callButton.visibility = View.GONE
        }
        // The expanded action panel needs the contact to be selected and public. Private contacts
        // therefore never show add-contact, SMS or WhatsApp actions.
        if (contact.isSelected && !contact.isPrivate) {
            viewHolder.expendLayout.visibility = View.VISIBLE
        } else {
            viewHolder.expendLayout.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself. The parent is
        // passed so the layout's params are resolved.
        val view = LayoutInflater.from(context).inflate(R.layout.directory_row_item, parent, false)
        return ContactViewHolder(view)
    }

    // Returns the profile of the current session's organisation, or the first one
    fun findOrgProfile(directoryUser: DirectoryUser): OrgProfile {
        // Matches by organisation id against the logged-in session's orgId.
        for (org in directoryUser.orgProfiles) {
            if (org.id == session.orgId) {
                return org
            }
        }
        // Expects at least one profile: an empty orgProfiles list makes this index throw.
        // Filtering and binding both call this method for every contact.
        return directoryUser.orgProfiles[0]
    }

    private fun addContact(contact: DirectoryUser) {
        //Create an intent to "insert" a new contact
        val intent = Intent(ContactsContract.Intents.Insert.ACTION)
        //Sets the MIME type to match the Contacts Provider
        intent.type = ContactsContract.Contacts.CONTENT_TYPE

        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.name).putExtra(
            ContactsContract.Intents.Insert.PHONE,
            contact.activeMobileNumber
        )

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            //On API levels above Eclair MR1, finish the editor after saving.
            intent.putExtra("finishActivityOnSaveCompleted", true)
        }
        // Opens the system contact editor with the name and number filled in, for the user to
        // confirm or edit before saving.
        context.startActivity(intent)
    }
}
